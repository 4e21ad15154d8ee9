/*
 * Groups retained heap data by web application, with one row per WebAppGroup fetched by index from
 * the heap. Retained sizes come from the path report built by createAggregator. The row name and
 * the description both read Loaded by plus the group name. No extra columns are added, and no
 * details class is offered for any row.
 */
package com.alvero.ak.aa.grouping;

import com.alvero.alloc.WebAppGroup;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.export.ExportSection;
import com.alvero.graph.Database;
import com.alvero.reference.ClassRef;
import com.alvero.ak.aa.dominator.RetainedSizeCache;
import com.alvero.ak.aa.dominator.Retainable;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class WebApplicationGrouping extends RetainedSizePanel {
    /**
     * One shared immutable list, returned as is by every getContextActions call.
     */
    @NotNull public static final List<ActionInfo>
        options = List.of(new ActionInfo(ActionKind.JavaTopics.WEBAPPS, "Group objects by web applications"));

    public WebApplicationGrouping(
        @NotNull AppComponent2 ctx_, @NotNull Database s_,
        @NotNull HeapMarker m_
    ) {
        super(ctx_, "Web Application", s_, m_, "war-list", new ExportSection("Web Application"));
    }

    @Override public RetainedSizeCache<WebAppGroup> createAggregator(HeapMarker marker) {
        return heap.getPathReport(marker);
    }

    @NotNull public WebAppGroup getWebApp(int index) {
        return heap.getWebAppInfo(index);
    }

    @NotNull public String loadedByText(WebAppGroup group) {
        // Same text as loadedByLabel. getDescription uses this one and getName the other, so both
        // show identical strings, e.g. group W gives Loaded by 'W'.
        return "Loaded by '" + group.name + "'";
    }

    @NotNull public String loadedByLabel(WebAppGroup group) {
        return "Loaded by '" + group.name + "'";
    }

    @Override public void configureTable(@NotNull TreeTableColumns columns) {}

    @Override protected List<? extends ActionInfo> getContextActions() { return options; }

    /**
     * Always null, so findDetails returns null for every group.
     */
    public ClassRef getDetails(WebAppGroup art) {
        return null;
    }

    @Override @NotNull public String getName(Retainable item) {
        WebAppGroup       e  = (WebAppGroup) item;
        return loadedByLabel(e);
    }

    @Override @NotNull public String getDescription(Retainable item) {
        WebAppGroup       e  = (WebAppGroup) item;
        return loadedByText(e);
    }

    @Override public ClassRef  findDetails(Retainable item) {
        WebAppGroup       e  = (WebAppGroup) item;
        return getDetails(e);
    }

    @Override @NotNull public Retainable objectAt(int index) {
        WebAppGroup         e  = getWebApp(index);
        return e;
    }
}
