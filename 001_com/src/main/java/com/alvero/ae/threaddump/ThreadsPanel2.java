/*
 * Shows, as a tree with Thread and State columns, every thread recorded in the timeline sample
 * nearest a query's time, with each thread's stack beneath it. observeQuery debounces query
 * changes and stores the latest one. refresh then runs populate on the application executor, and
 * the filter and pin toggles call refresh too. populate looks for a sample less than 1000 from the
 * query time, builds thread items for the threads that pass the active filter, and hands them to
 * the grid. The query field is shared between the subscriber that writes it and the worker that
 * reads it.
 */
package com.alvero.ae.threaddump;

import com.alvero.actions.BooleanToggleAction;
import com.alvero.annotations.Asserted;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.registry.BooleanPreference;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.support.Utils;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.counter.ClearSelectionAction;
import com.alvero.grid.AsyncTreeTable;
import com.alvero.grid.Node;
import com.alvero.grid.RowHeader;
import com.alvero.grid.RowListView;
import com.alvero.grid.SortComparator;
import com.alvero.ae.timeline.ThreadViewBuilder;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public final class ThreadsPanel2 extends ThreadTreeModel {
  private @Nullable Disposable subscription;
  /**
   * It is replaced by the subscriber and read by populate on a worker thread. populate copies it
   * once so a single run uses a single query.
   */
  private @NotNull ThreadViewBuilder query = ThreadViewBuilder.create();
  /**
   * When true, a focus toggle is added and its preference can narrow the tree to the query's own
   * thread.
   */
  private final boolean pinnedOnly;
  private final @NotNull BooleanPreference pinToggle;
  private @NotNull Runnable selectionHandler = Utils.noOpRunnable();

  public ThreadsPanel2(@NotNull ServiceComponent context, boolean pinnedOnly) {
    super(context);
    this.pinnedOnly = pinnedOnly;
    // The preference is read in populate only when pinnedOnly is set, so for other panels its
    // default of true has no effect.
    pinToggle = new BooleanPreference(context.getRegistry(), "threads.pin-thread", true);
    addLeftAction(new ClearSelectionAction(this::clearSelection));
    if (this.pinnedOnly) {
      BooleanToggleAction focusAction = new BooleanToggleAction();
      addLeftAction(focusAction);
      focusAction.setName("Focus on selected thread");
      focusAction.setSmallIcon(context.getIcons().pinIcon);
      CheckBoxBinder.bindCheckBox(focusAction.getSelected(), pinToggle, v -> refresh());
    }
    addToggle("threads.apply-filters", v -> refresh());
    RowListView<StackFrame> threadColumn = ThreadViews.threadTable(context);
    RowListView<StackFrame> stateColumn = RowListView.<StackFrame>create()
            .setSelectionModel(RowHeader.create("State").withTooltip("Thread state"))
            .setCellFactory(ThreadNodeRenderer::new)
            .setSelected(SortComparator.of(new ThreadNodeComparator()));
    // The State column sorts thread rows by state, then by name without case.
    model.addColumn(threadColumn).addColumn(stateColumn);
    // buildLayout runs after the constructor's own actions, so its expand, collapse and copy
    // actions come after them in the left strip.
    buildLayout();
  }

  public void setSelectionHandler(@NotNull Runnable handler) {
    this.selectionHandler = handler;
  }

  private void clearSelection() {
    selectionHandler.run();
  }

  public void observeQuery(@NotNull Observable<ThreadViewBuilder> changes) {
    // The previous subscription is dropped, so a second call replaces the source instead of adding
    // one.
    ObservableUtils.disposeQuietly(subscription);
    subscription = changes
            .filter(e -> e.getViewRange().add())
            .debounce(350, TimeUnit.MILLISECONDS)
            .subscribe(v -> {
              query = v;
              refresh();
            });
  }

  private void refresh() {
    ThreadPoolExecutor pool = context.getAppComponent().getExecutor();
    // Any failure of populate goes to the Swing uncaught handler instead of staying inside the
    // future.
    CompletableFuture.runAsync(this::populate, pool).exceptionally(SwingUtils2.getUncaughtHandler());
  }

  @Asserted
  private void populate() {
    Preconditions2.assertNotOnEventThread();
    ThreadViewBuilder query = this.query;
    ProfilingSession s = query.getSnapshot();
    int index = ThreadViews.findSampleIndex(s, query.getViewRange().getTime());
    // With no nearby sample, the grid gets an empty tree.
    if (index < 0) {
      model.filterAndSort(AsyncTreeTable.create());
      return;
    }
    var row = s.getTimeline().getSample(index);
    ThreadStackBuilder builder = ThreadStackBuilder.of(s).setIncludeInternal(isFilterEnabled());
    // In a pinned panel with the toggle on, only the query's own thread passes; otherwise the
    // query's filter applies.
    Predicate<ThreadInfo> filter =
            pinnedOnly && pinToggle.getValue() ? (v -> v.equals(query.getThread())) : query.getThreadFilter();
    for (var threadState : row.getThreadStateList()) {
      var t = s.getRegistry().get(threadState.getThread());
      if (!filter.test(t)) continue;
      ThreadItem threadItem = builder.addThread(t).setState(threadState.getState());
      List<? extends StackFrame> children = builder.buildStackTrace(t, threadState.getFrame(), null);
      threadItem.addChildren(children);
    }

    List<Node<StackFrame>> rowsSnapshot = model.getModel().getRowsSnapshot();
    // A single collapsed row is updated with sorting turned off; any other result is sorted.
    boolean updateInPlace = rowsSnapshot.size() == 1 && !rowsSnapshot.getFirst().isExpanded();
    model.setSortEnabled(!updateInPlace).filterAndSort(AsyncTreeTable.<StackFrame>create()
            .setChildrenFunction(StackFrame::getChildren)
            .setKeyExtractor(ThreadNodeMapper.MAPPER)
            .setRowSupplier(builder::getFilteredNodes));
  }
}
