/*
 * Builds the allocation call-tree panel for a snapshot database, in either the all-threads or the
 * by-thread form. create wraps the database in a PrimaryPassGroup and hands that group's three
 * metrics and marked set to a CallTreePanel. It then binds the panel to a stream of database
 * updates that the same group maps into tree data.
 */
package com.alvero.ae.statistics;

import com.alvero.actions.MenuFactory;
import com.alvero.config.ClassName;
import com.alvero.allocation.PrimaryPassGroup;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.Metric;
import com.alvero.ui.ActionResources;
import com.alvero.ui.CostCategory;
import com.alvero.ui.MessageItem;
import com.alvero.ae.methodlist.CallTreePanel;
import com.alvero.ae.treetable.Palette;

public final class AllocationTreeFactory {
    @NotNull
    public static final String allThreadsTitle = "Allocation tree – All threads";
    @NotNull
    public static final String byThreadTitle = "Allocation tree – By thread";

    /**
     * create uses this key when grouped is true and byThreadKey otherwise.
     */
    @NotNull
    public static final MessageItem allThreadsKey = new MessageItem(ActionResources.allocationTreeAllThreads, allThreadsTitle);

    @NotNull
    public static final MessageItem byThreadKey = new MessageItem(ActionResources.allocationTreeByThread, byThreadTitle);

    @NotNull
    public static CallTreePanel create(@NotNull ServiceComponent component, @NotNull Database database, @Nullable MemPartMarker marker, @Nullable ClassName filter, boolean grouped) {
        if (component == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (database == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // grouped is passed negated, so the all-threads tree builds the group with false and the
        // by-thread tree builds it with true.
        PrimaryPassGroup group = new PrimaryPassGroup(database, marker, filter, !grouped);
        // Only the second metric is forced to enabled. The empty-state text depends on whether the
        // database has a live controller: a live session is told that results will appear once
        // allocation profiling starts, and a saved snapshot is told that it has no recorded
        // allocations.
        CallTreePanel panel = new CallTreePanel(component, database, grouped, new Metric[]{group.domPass, group.refPass.withEnabled(true), group.weakPass}, group.markedSet, "alloc-call-tree", new Palette(grouped ? "Allocation call tree (all threads)" : "Allocation call tree (by thread)"), MenuFactory.buildMenuForSnapshot(component, database), grouped ? allThreadsKey : byThreadKey, database.getLiveController() != null ? "Results will appear automatically if allocation profiling is started" : "This snapshot does not contain recorded allocations", false, CostCategory.ALLOCATIONS);
        // Binding happens after construction, so the group that supplied the panel's metrics also
        // transforms every emitted database update.
        panel.bindData(ObservableUtils.bindSource(database, panel).map(group::apply));
        if (panel == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return panel;
    }
}
