package com.alvero.ui.threaddump;

import com.alvero.ae.threaddump.StackFrame;
import com.alvero.ae.threaddump.ThreadViews;
import com.alvero.annotations.NotNull;
import com.alvero.grid.RowListView;
import com.alvero.injection.ServiceComponent;

/**
 * The column of a thread tree that a stack-trace view shows alone: the thread and its frames,
 * tree-indented, with the links that open a frame's source.
 */
public final class ThreadTreeFilters {

  /**
   * Static access only.
   */
  private ThreadTreeFilters() {
  }

  /** The thread column of ThreadViews.threadTable, as the thread views build it. */
  @NotNull
  public static RowListView<StackFrame> of(@NotNull ServiceComponent services) {
    // Hands straight on to ThreadViews, so this view and the thread views build the column the
    // same way.
    return ThreadViews.threadTable(services);
  }
}
