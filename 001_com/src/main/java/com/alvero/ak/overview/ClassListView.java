/*
 * Groups the objects selected in the upper table by class, or by package in tree form, through an
 * AbstractClassGrouping over a mark set of those objects. The packages flag chosen by the factory
 * sets both the view name and the tree mode. The grouping calls collectExtraItems, which delegates
 * to collectItems, so subclasses can add extra items there.
 */
package com.alvero.ak.overview;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.alloc.CachedHashBase;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.ui.SelectionPart;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ak.aa.grouping.AbstractClassGrouping;

import java.util.HashSet;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClassListView extends ViewProvider {
    @NotNull
    private final AppComponent2 project;
    @NotNull
    private final Database snapshot;
    private final boolean packages;

    /**
     * Protected so subclasses can override collectItems; other callers use the two factories.
     */
    protected ClassListView(@NotNull AppComponent2 project, @NotNull Database snapshot, boolean packages) {
        super(packages ? "Packages" : "Classes");

        this.project = project;
        this.snapshot = snapshot;
        this.packages = packages;
    }

    @NotNull
    public static ClassListView forClasses(@NotNull AppComponent2 project, @NotNull Database snapshot) {
        return new ClassListView(project, snapshot, false);
    }

    @Nullable
    public static ClassListView forPackages(@NotNull AppComponent2 project, @NotNull Database snapshot) {
        return new ClassListView(project, snapshot, true);
    }

    @Override
    public boolean isApplicable(@NotNull ActionContext ca) {
        return ca.contains(PropertyKeys.OBJECTS);
    }

    @Override
    @NotNull
    public JComponent createComponent(@NotNull ActionContext ca) {
        SelectionPart part = ca.getSelectionPart(PropertyKeys.OBJECTS);
        // The mark set comes from the snapshot's memory part, and only the objects of the
        // selection part are marked into it before grouping.
        HeapMarker filter = snapshot.requireMemPart().newMarkSet();
        part.markInto(filter);

        return new AbstractClassGrouping(project, snapshot, filter, packages) {
            @Override
            public void collectExtraItems(HashSet<CachedHashBase> items) {
                ClassListView.this.collectItems(filter, items, this);
            }

            @Override
            protected boolean isTreeMode() {
                return ClassListView.this.packages;
            }
        };
    }

    /**
     * Extension point that receives the same filter and grouping as the view; the base version
     * adds nothing, so the items come only from the grouping itself.
     */
    public void collectItems(HeapMarker marker, HashSet<CachedHashBase> items, AbstractClassGrouping listTable) {
    }

    @Override
    @NotNull
    public String getEmptyMessage() {
        return "No objects are selected in the upper table";
    }

    @Override
    @NotNull
    public String getDescription() {
        return "Class list for objects selected in the upper table";
    }
}
