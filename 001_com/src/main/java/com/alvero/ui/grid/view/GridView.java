package com.alvero.ui.grid.view;

import com.alvero.ae.al.loading.Busyable;
import com.alvero.ae.al.loading.LoadTracker;
import com.alvero.ae.al.loading.LoadingOverlay;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.annotations.NotNull;
import com.alvero.ui.grid.async.AsyncGrid;

import javax.swing.JComponent;

/** A tree view shown behind the loading overlay, as the callee section shows its model (AsyncGrid.of). */
public final class GridView<T extends JComponent & TreeDataSource<O>, O> extends AsyncGrid<T, O> {
  private GridView(@NotNull LoadTracker state, @NotNull T view) {
    super(state, view);
  }

  /**
   * Sets up the overlay the same way as AsyncGrid.handleFor: the view's own tracker, placed at the
   * top, already loading.
   */
  @NotNull
  public static <O, T extends JComponent & TreeDataSource<O> & Busyable> GridView<T, O> create(@NotNull T view) {
    GridView<T, O> grid = new GridView<>(view.getLoadingState(), view);
    grid.setPosition(LoadingOverlay.Position2.TOP).showLoading();
    return grid;
  }
}
