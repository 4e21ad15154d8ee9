/*
 * Builds an allocation call tree view over a snapshot and keeps its metrics current as the
 * snapshot's state changes. The static factory picks an allocation mode from the snapshot and
 * builds three metrics: a count metric, an objects-per-second metric that wraps that count metric,
 * and a size metric. It hands all three to the base tree model. It then subscribes to the
 * snapshot's state stream, so each new state feeds fresh totals into the count and size metrics
 * and recomputes the rate ratio.
 */
package com.alvero.ak.allocation;

import com.alvero.actions.MenuFactory;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.alloc.CallTreeModels;
import com.alvero.alloc.AllocationCountMetric;
import com.alvero.alloc.AllocationMode;
import com.alvero.alloc.AllocationSizeMetric;
import com.alvero.alloc.ObjectsPerSecondMetric;
import com.alvero.rx.Disposables;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.di.AppComponent2;
import com.alvero.export.ExportSection;
import com.alvero.graph.Database;
import com.alvero.graph.Metric;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.SnapshotData;
import com.alvero.graph.ThreadAllocStats;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.MeasureKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AllocationCallTree extends CallTreeModels
{
  @NotNull public static final ActionInfo MERGED_THREADS_TREE = new ActionInfo(ActionKind.ALLOCATION_TREE_MERGED, "Allocation call tree - All threads merged");
  @NotNull public static final ActionInfo PER_THREAD_TREE = new ActionInfo(ActionKind.ALLOCATION_TREE_BY_THREAD, "Allocation call tree - By thread");

  @NotNull
  private final AllocationCountMetric countSeries;
  @NotNull
  private final ObjectsPerSecondMetric treeBuilder;
  @NotNull
  private final AllocationSizeMetric sizeSeries;
  @NotNull
  private final Database snapshot;

  @NotNull
  public static AllocationCallTree create(@NotNull final AppComponent2 app, @NotNull final Database snapshot, boolean mergeThreads)
  {
    // All three metrics share this mode, so they read the snapshot's allocation data the same way.
    final AllocationMode mode = AllocationMode.detectMode(snapshot);
    final AllocationCountMetric countSeries = new AllocationCountMetric(mode);
    final ObjectsPerSecondMetric treeBuilder = new ObjectsPerSecondMetric(countSeries, mode);

    // The ratio is set once here so the rate metric has a value before the first state arrives;
    // applyTelemetry sets it again for every later state.
    treeBuilder.setRatio(snapshot);

    // The empty-view text depends on whether the snapshot has a controller. With one, results can
    // still appear once allocation profiling starts; without one, the snapshot has no recorded
    // allocations. No heap marker is passed and regex is off.
    final AllocationCallTree result = new AllocationCallTree(app, snapshot, mergeThreads, countSeries, treeBuilder, new AllocationSizeMetric(mode),
        null, "alloc-telemetry", new ExportSection("Allocation telemetry"), MenuFactory.createFileToolsMenu(app),
        mergeThreads ? MERGED_THREADS_TREE : PER_THREAD_TREE,
        snapshot.getController() != null ? "Results will appear automatically if allocation profiling is started" : "This snapshot does not contain recorded allocations", false);

    // The stream is bound to this component's lifetime. The map step updates the metrics as a side
    // effect and passes each context through unchanged.
    result.subscribeTo(Disposables.bindToComponent(snapshot.getStates(), result).map(result::applyTelemetry));

    return result;
  }

  private AllocationCallTree(
      @NotNull AppComponent2 app,
      @NotNull Database snapshot,
      boolean mergeThreads,
      @NotNull AllocationCountMetric countSeries,
      @NotNull ObjectsPerSecondMetric treeBuilder,
      @NotNull AllocationSizeMetric sizeSeries,
      @Nullable HeapMarker marker,
      @NotNull String label,
      @NotNull ExportSection export,
      @NotNull ActionGroup menu,
      @NotNull ActionInfo actionInfo,
      @NotNull String emptyText, boolean hasRegex)
  {
    // The metrics reach the base model in this order, with the rate metric first.
    super(app, snapshot, false, mergeThreads, new Metric[] { treeBuilder, countSeries, sizeSeries },
        marker, label, export, menu, actionInfo, emptyText, hasRegex, MeasureKind.ALLOCATED_OBJECTS);
    this.snapshot = snapshot;
    this.treeBuilder = treeBuilder;
    this.countSeries = countSeries;
    this.sizeSeries = sizeSeries;
  }

  @NotNull
  private ProfilingContext applyTelemetry(@NotNull ProfilingContext context)
  {
    final SnapshotData state = context.getState();
    // A truncated state takes its stats from the sink table's allocation stats; otherwise the link
    // table itself supplies them.
    final ThreadAllocStats stats = state.isTruncated() ? state.getSinkTable().getAllocStats() : state.getLinkTable();

    // Count and size each receive the overall total and the per-thread breakdown from the same
    // stats object, so both describe the same state.
    countSeries.update(stats.totalCount, stats.countByThread);
    sizeSeries.update(stats.totalSize, stats.sizeByThread);

    treeBuilder.setRatio(snapshot);

    return context;
  }

}
