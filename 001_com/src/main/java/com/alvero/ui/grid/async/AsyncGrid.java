package com.alvero.ui.grid.async;

import com.alvero.ae.al.loading.Busyable;
import com.alvero.ae.al.loading.LoadTracker;
import com.alvero.ae.al.loading.LoadingOverlay;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.annotations.NotNull;

import javax.swing.JComponent;

/** Tree views that load off the event thread, shown behind a loading overlay. */
public final class AsyncGrid {
  private AsyncGrid() {
  }

  /** The overlay over a loading view: the component to show, and the view's tree as the model. */
  public static final class Handle<T extends JComponent & TreeDataSource<O>, O> extends LoadingOverlay.ModelOverlay<T, O> {
    Handle(@NotNull LoadTracker state, @NotNull T view) {
      super(state, view);
    }
  }

  /** The view behind an overlay that shows while it loads (as LoadingOverlay.wrapModel). */
  @NotNull
  public static <O, T extends JComponent & TreeDataSource<O> & Busyable> Handle<T, O> handleFor(@NotNull T view) {
    Handle<T, O> handle = new Handle<>(view.getLoadingState(), view);
    handle.setPosition(LoadingOverlay.Position2.TOP).showLoading();
    return handle;
  }
}
