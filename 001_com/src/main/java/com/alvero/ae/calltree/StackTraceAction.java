/*
 * Action that opens a "Stack Trace" dialog for the item selected in an action group. Subclasses
 * map that item to a Target made of a thread index and flags; prepare disables the action and
 * showStackTrace does nothing when there is no selection or the target is not valid. The dialog
 * holds a StackTraceView, a thread tree whose grid is filled from loadFrames using the database
 * state read when the dialog is built.
 */
package com.alvero.ae.calltree;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.threaddump.StackFrame;
import com.alvero.ae.threaddump.ThreadNodeMapper;
import com.alvero.ae.threaddump.ThreadStackBuilder;
import com.alvero.ui.threaddump.ThreadTreeFilters;
import com.alvero.ae.threaddump.ThreadTreeModel;
import com.alvero.annotations.NotNull;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.ui.BaseDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

abstract class StackTraceAction<T> extends AppAction {

  private final @NotNull ServiceComponent session;
  private final @NotNull ActionGroup<T> selectionHolder;
  private final @NotNull Database frameSource;

  public StackTraceAction(
      final @NotNull ServiceComponent session,
      final @NotNull ActionGroup<T> selectionHolder,
      final @NotNull Database frameSource) {
    this.session = session;
    this.selectionHolder = selectionHolder;
    this.frameSource = frameSource;
    setName("View Stack Trace");
  }

  /**
   * Turns a selected item into the thread index and flags to show; callers always check isValid on
   * the result before using it.
   */
  abstract @NotNull Target findTarget(final @NotNull T t);

  @Override
  public final void perform(final @NotNull ActionContext context) {
    showStackTrace();
  }

  /**
   * Same effect as perform, but callable without an action context.
   */
  public final void open() {
    showStackTrace();
  }

  public final void showStackTrace() {
    final T target = selectionHolder.getSelected();
    // No selection means no dialog; prepare disables the action in the same case.
    if (target == null) {
      return;
    }

    final Target tgt = findTarget(target);
    if (!tgt.isValid()) {
      return;
    }

    // The initializer block of the anonymous subclass sets the OK action as the dialog's primary
    // action.
    final BaseDialog dialog = new BaseDialog() {
      { setPrimaryActions(getOkAction()); }
    };

    final StackTraceView view = new StackTraceView(session, frameSource.getState(), tgt);
    view.setPreferredSize(new Dimension(600, 400));
    // refresh installs the grid before the view is added to the dialog.
    view.refresh();

    dialog.add(view, BorderLayout.CENTER);
    dialog.setCaption("Stack Trace");
  }

  @Override
  public final void prepare(final @NotNull ActionContext context) {
    final T target = selectionHolder.getSelected();
    if (target == null) {
      setEnabled(false);
      return;
    }

    setEnabled(findTarget(target).isValid());
  }

  static class Target {
    private final int index;
    private final int flags;

    public Target(final int index, final int flags) {
      this.index = index;
      this.flags = flags;
    }

    /**
     * Index 0 counts as no thread, and the flags must denote a non-root frame according to
     * CallFrame.isNonRootIndex.
     */
    boolean isValid() {
      return index != 0 && CallFrame.isNonRootIndex(flags);
    }
  }

  private static class StackTraceView extends ThreadTreeModel {

    private final @NotNull Target target;
    @NotNull
    private final ProfilingSession snapshot;

    public StackTraceView(final @NotNull ServiceComponent session, final @NotNull ProfilingSession state, final @NotNull Target target) {
      super(session);
      this.snapshot = state;
      this.target = target;
      tree.setFilter(ThreadTreeFilters.of(settings));
      initFilters();
      // The apply-filters event reinstalls the grid, which reloads frames and re-reads
      // isIncludeInternal.
      onEvent("probes.view-stack-trace.apply-filters", e -> refresh());
      initListeners();
    }

    /**
     * Each call replaces the view's grid with a new one whose roots come from loadFrames and whose
     * children come from StackFrame.getChildren.
     */
    protected void refresh() {
      tree
          .getView(true)
          .setGrid(
              AsyncTreeTable.<StackFrame>create()
                         .map(StackFrame::getChildren)
                         .setMapper(ThreadNodeMapper.MAPPER)
                         .setSource(this::loadFrames));
    }

    private @NotNull List<StackFrame> loadFrames() {
      // A missing thread row yields an empty list, so the tree shows nothing instead of failing.
      final ThreadInfo node = snapshot.getThreadTable().get(target.index);
      if (node == null) {
        return List.of();
      }

      final ThreadStackBuilder builder =
          ThreadStackBuilder.of(snapshot).setIncludeInternal(isIncludeInternal());

      // snapshot.getEventStart(flags) gives the event from which this thread's trace is built.
      final List<StackFrame> list =
          builder.buildStackTrace(node, snapshot.getEventStart(target.flags), null);

      // The trace is attached under its thread, and the builder's filtered nodes, not the raw
      // list, become the grid's roots.
      builder.addThread(node).addFrames(list);
      return builder.getFilteredNodes();
    }
  }
}
