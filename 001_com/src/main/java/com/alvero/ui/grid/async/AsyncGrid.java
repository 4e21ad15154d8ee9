package com.alvero.ui.grid.async;

import com.alvero.ae.al.loading.Busyable;
import com.alvero.ae.al.loading.LoadTracker;
import com.alvero.ae.al.loading.LoadingOverlay;
import com.alvero.ae.tabs.TreeDataSource;
import com.alvero.annotations.NotNull;

import javax.swing.JComponent;

/**
 * A tree view that loads off the event thread, shown behind a loading overlay: the component to
 * show, with the view's tree as its model.
 */
public class AsyncGrid<T extends JComponent & TreeDataSource<O>, O> extends LoadingOverlay.ModelOverlay<T, O> {
  protected AsyncGrid(@NotNull LoadTracker state, @NotNull T view) {
    super(state, view);
  }

  /** The overlay under the name the hot spot view keeps it. */
  public static final class Handle<T extends JComponent & TreeDataSource<O>, O> extends AsyncGrid<T, O> {
    Handle(@NotNull LoadTracker state, @NotNull T view) {
      super(state, view);
    }
  }

  /** The view behind an overlay that shows while it loads (as LoadingOverlay.wrapModel). */
  @NotNull
  public static <O, T extends JComponent & TreeDataSource<O> & Busyable> Handle<T, O> handleFor(@NotNull T view) {
    // The overlay is tied to the view's own load tracker, not to a new one.
    Handle<T, O> handle = new Handle<>(view.getLoadingState(), view);
    // The overlay is placed at the top and switched to loading before the caller gets it.
    handle.setPosition(LoadingOverlay.Position2.TOP).showLoading();
    return handle;
  }

  /** handleFor under the name the allocator method list uses. */
  @NotNull
  public static <O, T extends JComponent & TreeDataSource<O> & Busyable> AsyncGrid<T, O> of(@NotNull T view) {
    // Returns the same Handle as handleFor, typed as its base class.
    return handleFor(view);
  }
}
