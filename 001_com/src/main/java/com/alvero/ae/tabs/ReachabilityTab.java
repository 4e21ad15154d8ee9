/*
 * Defines the "Reachability" view tab, which groups the selected objects by reachability scope.
 * Like the object explorer, it is offered only when the context has a filter. createView applies
 * that filter to a new heap marker and passes the marker to a reachability panel.
 */
package com.alvero.ae.tabs;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.allocation.Heap;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.Describable;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.ae.comparison.ReachabilityPanel;

import javax.swing.JComponent;

public final class ReachabilityTab extends ViewTab {
  @NotNull
  private final ServiceComponent snapshot;
  @NotNull
  private final Heap pathSource;

  public ReachabilityTab(@NotNull ServiceComponent snapshot, @NotNull Heap pathSource) {
    super("Reachability");
    setDescription("Objects selected in the upper table distributed by their reachability scope");
    this.snapshot = snapshot;
    this.pathSource = pathSource;
  }

  @Override
  public @NotNull String getEmptyMessage() {
    return "No objects are selected in the upper table";
  }

  @Override
  public @Guarded boolean isApplicable(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();
    return context.has(MenuKeys.filter);
  }

  @Override
  public @Guarded @NotNull JComponent createView(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();

    // require relies on the filter-key check in isApplicable.
    Describable describable = context.require(MenuKeys.filter);
    MemPartMarker filterMarker = pathSource.newMarker();
    describable.applyTo(filterMarker);

    // The panel itself is returned as the component, whereas the explorer and paths tabs call
    // getComponent on their panels.
    return new ReachabilityPanel(snapshot, pathSource, filterMarker);
  }
}
