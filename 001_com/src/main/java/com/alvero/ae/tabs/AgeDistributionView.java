/*
 * Tab that shows the age distribution of the objects selected in the upper table, as an
 * ObjectAgeView over a node set taken from the action context. It applies only when the snapshot's
 * allocation profiling mode is a tracking mode and the context has data. Both isApplicable and
 * createView assert that they run on the event thread.
 */
package com.alvero.ae.tabs;

import com.alvero.ae.ae.comparison.ObjectAgeView;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.marker.MemPartMarker;
import com.alvero.snapshot.AllocationModes;
import com.alvero.snapshot.Database;

import javax.swing.JComponent;

public class AgeDistributionView
  extends ViewTab
{
  @NotNull
  private final ServiceComponent selectionContext;
  @NotNull
  private final Database heapSnapshot;
  
  public AgeDistributionView(@NotNull ServiceComponent selectionContext, @NotNull Database heapSnapshot)
  {
    super("Ages");
    this.selectionContext = selectionContext;
    this.heapSnapshot = heapSnapshot;
    
    setDescription("By age distribution of objects selected in the upper table");
  }
  
  @Override
  @Guarded
  public boolean isApplicable(@NotNull ActionContext context) {
    // Must run on the event thread. Both the snapshot's allocation mode and the presence of
    // context data are required.
    Preconditions2.assertOnEventThread();
    return (AllocationModes.isTrackingMode(heapSnapshot.getAllocationProfilingMode())) && (ContextQueries.hasData(context));
  }
  
  @Override
  @Guarded
  @NotNull
  public JComponent createView(@NotNull ActionContext context)
  {
    Preconditions2.assertOnEventThread();
    // The node set is built from the context against the snapshot's memory part, so the view
    // reflects the selection at the moment it is created.
    MemPartMarker nodeSet = ContextQueries.createNodeSet(context, heapSnapshot.requireMemPart());
    return new ObjectAgeView(selectionContext, heapSnapshot, nodeSet);
  }
  
  @Override
  @NotNull
  public String getEmptyMessage()
  {
    return "No objects with recorded allocation are selected in the upper table";
  }
}
