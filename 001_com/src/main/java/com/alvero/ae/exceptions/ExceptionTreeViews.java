/*
 * Builds exception call-tree and back-trace panels, each driven by an ExceptionSnapshotFilter
 * whose collector is the only metric. mergeThreads is inverted into the filter's perThread flag,
 * so a by-thread view keeps per-thread tables. The call tree re-filters every snapshot bound to
 * the panel. Back traces filter the current state once, using the state's agent-options marker to
 * gather the frames that threw the chosen class.
 */
package com.alvero.ae.exceptions;

import com.alvero.actions.BackTraceAction;
import com.alvero.actions.MenuFactory;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.marker.PooledMarker;
import com.alvero.ui.ActionResources;
import com.alvero.ui.CostCategory;
import com.alvero.ui.MessageItem;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.methodlist.CallTreePanel;
import com.alvero.ae.methodlist.MethodTreePanel;
import com.alvero.ae.treetable.Palette;

import javax.swing.JComponent;

public final class ExceptionTreeViews {
  
  @NotNull static final String ALL_THREADS_TITLE = "Exception tree – All threads";
  @NotNull static final String BY_THREAD_TITLE = "Exception tree – By thread";
  
  @NotNull
  public static CallTreePanel createCallTree(@NotNull ServiceComponent injector, @NotNull Database snapshot, @Nullable ClassName className, boolean mergeThreads) {
    return createExceptionCallTree(injector, snapshot, className, mergeThreads);
  }

  @NotNull
  public static CallTreePanel createExceptionCallTree(@NotNull ServiceComponent injector, @NotNull Database snapshot, @Nullable ClassName className, boolean mergeThreads) {
    // A null className counts exceptions of every class; a non-null one keeps only samples whose
    // classRef equals it.
    final ExceptionSnapshotFilter filter = new ExceptionSnapshotFilter(className, !mergeThreads, null);
    
    // The empty-view message depends on whether the snapshot has a live controller: a live session
    // may still start exception profiling, while a recorded one has none.
    final CallTreePanel callTree = new CallTreePanel(
        injector,
        snapshot,
        mergeThreads,
        new Metric[]{filter.collector},
        null,
        "exception-call-tree",
        new Palette(mergeThreads ? "Exception call tree (all threads)" : "Exception call tree (by thread)"),
        MenuFactory.buildFileToolsMenu(injector),
        mergeThreads ? new MessageItem(ActionResources.exceptionTreeAllThreadsMerged, ALL_THREADS_TITLE) : new MessageItem(ActionResources.exceptionTreeByThread, BY_THREAD_TITLE),
        snapshot.getLiveController() != null ? "Results will appear automatically if exception profiling is started" : "This snapshot does not contain recorded exceptions",
        false,
        CostCategory.OTHER);
    // Each snapshot emitted for the panel first refills filter.collector, then reaches the tree as
    // the same session object.
    callTree.setObservable(ObservableUtils.bindSource(snapshot, callTree).map(filter::filterSnapshot));
    
    return callTree;
  }
  
  @NotNull
  public static JComponent createBackTraces(@NotNull ServiceComponent injector, @NotNull Database snapshot, @NotNull ClassName className, boolean mergeThreads) {
    final ProfilingSession state = snapshot.getState();
    final PooledMarker agentOptions = state.getAgentOptions();
    final ExceptionSnapshotFilter filter = new ExceptionSnapshotFilter(className, !mergeThreads, agentOptions);
    // Filtering runs once, synchronously, on the current state; it adds each throwing frame of
    // matching samples to agentOptions before the emptiness check below.
    filter.filterSnapshot(state);
    
    // An empty marker after filtering means no frames were marked, so a hint panel replaces the
    // back-trace tree.
    if (agentOptions.isEmpty()) {
      return SwingUtils2.createMessagePanel("To see back traces select a row in the upper table");
    } else {
      return new MethodTreePanel(
          injector,
          snapshot,
          agentOptions,
          new Metric[]{filter.collector},
          null,
          "exceptions-back-traces",
          new Palette("Back traces"),
          MenuFactory.buildFileToolsMenu(injector),
          BackTraceAction.cpuBackTraces,
          true,
          CostCategory.OTHER);
    }
  }
  
}
