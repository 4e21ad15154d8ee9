/*
 * Defines the "Allocations" view tab, which shows an allocation call tree for the objects selected
 * in the upper table. The tab is offered only when the database was recorded in a tracking
 * allocation mode and the context carries data. createView then marks the selected nodes, runs a
 * primary pass group over the database state and hands its forward passes to a call-tree panel.
 * Both the check and the view factory assert that they run on the event thread.
 */
package com.alvero.ae.tabs;

import com.alvero.actions.MenuFactory;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.AllocationModes;
import com.alvero.snapshot.Database;
import com.alvero.allocation.PrimaryPassGroup;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.CostCategory;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;
import com.alvero.ae.statistics.AllocationTreeFactory;
import com.alvero.ae.methodlist.CallTreePanel;
import com.alvero.ae.treetable.Palette;

import javax.swing.JComponent;

public final class AllocationCallTreeTab extends ViewTab {
  @NotNull
  private final ServiceComponent snapshot;
  @NotNull
  private final Database objectSet;

  private AllocationCallTreeTab(@NotNull ServiceComponent snapshot, @NotNull Database objectSet) {
    super("Allocations");
    setDescription("Allocation call tree for objects selected in the upper table");
    this.snapshot = snapshot;
    this.objectSet = objectSet;
  }

  public static @Nullable2 AllocationCallTreeTab create(@NotNull ServiceComponent snapshot, @NotNull Database objectSet) {
    return new AllocationCallTreeTab(snapshot, objectSet);
  }


  @Override
  public @NotNull String getEmptyMessage() {
    return "No objects with recorded allocation are selected in the upper table";
  }

  @Override
  public @Guarded boolean isApplicable(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();
    // Both conditions must hold; the profiling mode is checked first, so a non-tracking database
    // skips the context query entirely.
    return AllocationModes.isTrackingMode(objectSet.getAllocationProfilingMode()) && ContextQueries.hasData(context);
  }

  @Override
  public @Guarded @NotNull JComponent createView(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();
    // Builds a marker over the database's memory part from the context selection; the same marker
    // goes to both the pass group and the panel, so they work on one object set.
    MemPartMarker nodes = ContextQueries.createNodeSet(context, objectSet.requireMemPart());
    PrimaryPassGroup group = new PrimaryPassGroup(objectSet, nodes, null, false);
    // The group is applied to the current database state before its forward passes are read for
    // the panel below.
    group.apply(objectSet.getState());

    // The tree covers all threads through AllocationTreeFactory.allThreadsKey and reports costs in
    // the allocations category; the message string is what the panel shows when no creating
    // methods were recorded.
    return CallTreePanel.create(
            snapshot, objectSet, true, group.getForwardPasses(), nodes, "alloc-call-tree",
            new Palette("Allocation call tree (all threads)"), MenuFactory.buildOpenMenu(snapshot), AllocationTreeFactory.allThreadsKey,
            "There are no methods recorded where objects were created", false, CostCategory.ALLOCATIONS);
  }
}
