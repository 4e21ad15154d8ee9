package com.alvero.ui.heap.paths;

import com.alvero.allocation.Heap;
import com.alvero.allocation.PathFinder;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.filter.Filter;
import com.alvero.injection.ServiceComponent;
import com.alvero.roots.view.ReferencePathsPanel;
import com.alvero.ui.RowListener;

import javax.swing.JComponent;

/** The paths between two object sets (roots/view/ReferencePathsPanel), as the path searches open it. */
public final class PathsView extends ReferencePathsPanel {
  /**
   * from comes before to; both are Filters, so swapping them still compiles. Both trailing filters
   * may be null.
   */
  public PathsView(@NotNull ServiceComponent services, @NotNull Heap heap, @NotNull Filter from, @NotNull Filter to,
                   @Nullable2 RowListener fieldFilter, @Nullable2 PathFinder.NodeFilter pathFilter) {
    super(services, heap, from, to, fieldFilter, pathFilter);
  }

  /** The view's component. */
  @NotNull
  public JComponent create() {
    // Delegates to getComponent and adds nothing of its own.
    return getComponent();
  }
}
