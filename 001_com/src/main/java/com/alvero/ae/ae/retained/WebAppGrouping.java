/*
 * Groups a heap selection by web application for the objects table, using the heap's
 * per-application size aggregation and fetching rows by index through heapAccess. Item names and
 * descriptions both come out as "Loaded by '<name>'", and rows map to no object reference.
 */
package com.alvero.ae.ae.retained;

import com.alvero.app.Session;
import com.alvero.annotations.NotNull;
import com.alvero.snapshot.DatabaseTable;
import com.alvero.appcontext.WebAppInfo;
import com.alvero.snapshot.ids.IdSet;
import com.alvero.types.ObjectRef;
import com.alvero.ui.GroupingChoice;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.caption.Caption;
import com.alvero.ui.memory.model.SizeAggregator;
import com.alvero.ui.memory.model.SortableGroup;
import com.alvero.ui.table.ColumnSetup;

import java.util.List;

public final class WebAppGrouping extends ObjectsTablePanel {
    @NotNull
    public static final List<GroupingChoice> WEB_APP_GROUP_CHOICES =
        List.of(new GroupingChoice(MenuIcons.WEB_APPLICATION, "Group objects by web applications"));

    public WebAppGrouping(@NotNull Session session, @NotNull DatabaseTable database, @NotNull IdSet selection) {
        // Unlike ClassGrouping, there is only one layout: a flat list with the fixed settings id
        // "war-list" and a single caption.
        super(session, "Web Application", database, selection, "war-list", new Caption("Web Application"));
    }

    @Override
    public SizeAggregator<WebAppInfo> createSizeCalculator(IdSet selection) {
        return heapAccess.aggregateByWebApp(selection);
    }

    @NotNull
    public WebAppInfo getLoaderAt(int index) {
        return heapAccess.getWebApp(index);
    }

    @NotNull
    public String getLoaderName(WebAppInfo loader) {
        // Builds the same text as getLoaderTitle, so getItemName and getItemDescription return
        // identical strings.
        return "Loaded by '" + loader.name + "'";
    }

    @NotNull
    public String getLoaderTitle(WebAppInfo loader) {
        return "Loaded by '" + loader.name + "'";
    }

    @Override
    public void configureColumns(@NotNull ColumnSetup builder) {
    }

    @Override
    protected List<? extends GroupingChoice> getMenuItems() {
        // Returns the shared one-element list, so every panel offers the same choice instance.
        return WEB_APP_GROUP_CHOICES;
    }

    public ObjectRef getLoaderDetails(WebAppInfo loader) {
        // Always null, so toReference gives no reference for any web application row.
        return null;
    }

    @Override
    @NotNull
    public String getItemDescription(SortableGroup element) {
        return getLoaderTitle((WebAppInfo) element);
    }

    @Override
    @NotNull
    public String getItemName(SortableGroup element) {
        return getLoaderName((WebAppInfo) element);
    }

    @Override
    public ObjectRef toReference(SortableGroup element) {
        return getLoaderDetails((WebAppInfo) element);
    }

    @Override
    @NotNull
    public SortableGroup getItemAt(int index) {
        return getLoaderAt(index);
    }
}
