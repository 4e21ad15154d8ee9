/*
 * Shows allocation call frames as a flame graph, backed by an AllocationSession and a
 * SparkViewPanel, and redraws it for each profiling context the database emits. The create factory
 * detects the allocation mode, builds fresh count and size metrics and refills them from every
 * incoming snapshot before showing it. The restore factory reuses saved metrics as they are and
 * also puts grouping and snapshot data on the component. Both factories subscribe to
 * db.getStates() wrapped by Disposables.untilRemoved, build the popup toolbar and then install the
 * selection provider. Snapshots reach showSnapshot on the EDT, and the subscription is disposed
 * when the panel is removed.
 */
package com.alvero.ak.allocation2;

import com.alvero.actions.MenuFactory;
import com.alvero.rx.Disposables;
import com.alvero.rx.EdtScheduler;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.FileChooserHelper;
import com.alvero.ui.MeasureKind;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.alloc.AllocationEntry;
import com.alvero.ak.alloc.AllocationSession;
import com.alvero.ui.alloc.SelectionProvider;
import com.alvero.ak.arrayview.AllocationGrouping;
import com.alvero.ak.flamegraph.CallNodeRenderer;
import com.alvero.ak.flamegraph.CsvExporter;
import com.alvero.ak.flamegraph.ExpandFilteredAction;
import com.alvero.ak.flamegraph.FlameGraphPanel;
import com.alvero.ak.flamegraph.UndoFilterSupport;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.export.ExportSection;
import com.alvero.ak.render.FilteredSparkProvider;
import com.alvero.ak.render.Slot;
import com.alvero.ak.render.Spark;
import com.alvero.ak.render.SparkViewPanel;
import com.alvero.ak.render.WeightComparator;
import com.alvero.alloc.AllocationCountMetric;
import com.alvero.alloc.AllocationMetrics;
import com.alvero.alloc.AllocationMode;
import com.alvero.alloc.AllocationSizeMetric;
import com.alvero.di.AppComponent2;
import com.alvero.graph.CallFrame;
import com.alvero.graph.Database;
import com.alvero.graph.Metric;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.SnapshotData;
import com.alvero.graph.ThreadAllocStats;
import com.alvero.statistics.UsageStatistics;
import com.alvero.util2.ThreadAsserts;
import com.alvero.util2.UnsupportedOsException;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AllocationFlameGraphView {
  @NotNull
  private final SparkViewPanel<AllocationEntry> tree;
  @NotNull
  private final AllocationSession model;

  @Nullable
  private Disposable subscription;

  public static AllocationFlameGraphView create(@NotNull AppComponent2 context,
                                                @NotNull Database db) {
    // The mode is detected once from the database, and both metrics are built with that same mode.
    final AllocationMode allocationMode = AllocationMode.detectMode(db);
    final AllocationCountMetric countMetric = new AllocationCountMetric(allocationMode);
    final AllocationSizeMetric sizeMetric = new AllocationSizeMetric(allocationMode);

    AllocationFlameGraphView result = new AllocationFlameGraphView(context, db, countMetric, sizeMetric);

    final Observable<ProfilingContext> states = Disposables.untilRemoved(
      db.getStates(),
      result.getComponent());
    // The map step fills the metrics from each state before it is passed on, so showSnapshot never
    // refreshes the model against values from the previous state. The map runs on the emitting
    // thread, ahead of the switch to the EDT.
    result.subscribeSnapshots(states.map(state -> {
      applySnapshot(state, countMetric, sizeMetric);
      return state;
    }));

    // Passing false gives this fresh view the File and Tools groups in its popup menu.
    result.buildToolbar(context, false);
    result.installSelectionProvider();
    return result;
  }

  public static AllocationFlameGraphView restore(@NotNull AppComponent2 context,
                                                 @NotNull Database db,
                                                 @NotNull AllocationMetrics allocationMetrics) {

    AllocationFlameGraphView result = new AllocationFlameGraphView(context, db, allocationMetrics.objectCounts,
                                                                   allocationMetrics.objectSizes);
    final Observable<ProfilingContext> states = Disposables.untilRemoved(
      db.getStates(),
      result.getComponent());

    // States pass through unchanged here, so the restored metrics keep their saved values and are
    // never refilled.
    result.subscribeSnapshots(states);

    result.buildToolbar(context, true);
    result.installSelectionProvider();

    // The supplier is evaluated only when the data is requested, so the grouping uses the
    // selection current at that moment against the saved snapshot.
    ComponentContextFactory.putData(result.getComponent(), PropertyKeys.ALLOCATION_GROUPING,
                                    () -> AllocationGrouping.create(db, allocationMetrics.snapshot, result::getSelection));

    ComponentContextFactory.putData(result.getComponent(), PropertyKeys.SNAPSHOT,
                                    () -> allocationMetrics.snapshot);

    return result;
  }

  private AllocationFlameGraphView(@NotNull AppComponent2 context,
                                   @NotNull Database db,
                                   @NotNull Metric countMetric,
                                   @NotNull Metric sizeMetric) {
    // Size is listed before count in the metrics array.
    model = new AllocationSession(context, db, false, true,
                                               new Metric[]{sizeMetric, countMetric}, null,
                                               false, MeasureKind.ALLOCATED_OBJECTS);
    // A node's weight is the size metric's sample at its call frame's index. The third argument
    // keeps only CallFrame payloads, and any other payload that reaches the weight function
    // throws.
    final FilteredSparkProvider<AllocationEntry> base = new FilteredSparkProvider<>(model,
                                                                                                    o -> {
                                                                                                      if (o.payload instanceof CallFrame) {
                                                                                                        return sizeMetric.getSampleValue(((CallFrame)o.payload).getIndex());
                                                                                                      } else {
                                                                                                        throw new UnsupportedOsException(o.payload);
                                                                                                      }
                                                                                                    },
                                                                                                    o -> o.payload instanceof CallFrame);
    // The weight order is reversed so heavier frames come first.
    base.setComparator(new WeightComparator(base).reversed());
    // Overriding removeNotify disposes the snapshot subscription as soon as the panel leaves the
    // component hierarchy, before Swing's own removal steps run.
    tree = new SparkViewPanel<AllocationEntry>(base, context.getThreadPool()) {
      @Override
      public void removeNotify() {
        Disposables.dispose(AllocationFlameGraphView.this.subscription);
        super.removeNotify();
      }
    };
    // This local model shadows the field, so later lines use this.model for the session and model
    // for the panel's slot.
    final Slot model = tree.getModel();
    model.setRenderer(new CallNodeRenderer(this.model, context.getThreadPool()));
    FlameGraphPanel.buildColumns(model, this.model);
    ComponentContextFactory.putActionInfo(tree, new ActionInfo(ActionKind.ALLOCATION_FLAME_GRAPH, "Allocation flame graph"));
    model.setExportSection(new ExportSection("Allocation flame graph"));
    model.setTransferHandler(new CsvExporter(this.model, this::getSelection));

    UsageStatistics.recordEvent(tree);
  }

  private void installSelectionProvider() {
    new SelectionProvider<SparkViewPanel<AllocationEntry>>(tree) {

      @Nullable
      @Override
      protected AllocationEntry getSelection() {
        return AllocationFlameGraphView.this.getSelection();
      }
    };
  }

  private void buildToolbar(@NotNull AppComponent2 context, boolean restored) {
    ActionGroup bar = new ActionGroup();
    bar.add(this.tree.getZoomInAction());
    bar.add(this.tree.getResetZoomAction());
    bar.addSeparator();
    // After changing the filter, both actions redraw from the database's current state rather than
    // waiting for the next emitted one.
    bar.add(new ExpandFilteredAction(context.getThreadPool(), this.model, this::getSelection, () -> showSnapshot(this.model.getDatabase().getCurrentState())));
    bar.add(UndoFilterSupport.createUndoAction(this.tree.getModel(), this.model, () -> showSnapshot(this.model.getDatabase().getCurrentState())));
    if (!restored) {
      bar.addTitledSeparator("File");
      bar.add(MenuFactory.createFileActions(context));
      bar.addTitledSeparator("Tools");
      bar.add(MenuFactory.createToolActions(context));
    } else {
      bar.add(MenuFactory.createOpenSelectionMenu(context));
    }

    FileChooserHelper.installPopupMenu(tree.getModel(), bar);
  }

  @NotNull
  public JComponent getComponent() {
    return this.tree;
  }

  @Nullable
  private AllocationEntry getSelection() {
    // Returns null when no spark is selected.
    final Spark spark = this.tree.getModel().getSelectedSpark();
    return spark == null ? null : (AllocationEntry)spark.getElement();
  }

  private void subscribeSnapshots(@NotNull Observable<ProfilingContext> states) {
    // Any earlier subscription is disposed first, so a repeated call leaves only one subscription
    // active.
    Disposables.dispose(subscription);
    // observeOn is required because showSnapshot asserts that it runs on the EDT.
    subscription = states.observeOn(EdtScheduler.edt())
      .subscribe(this::showSnapshot);
  }

  private static void applySnapshot(@NotNull ProfilingContext state,
                                    @NotNull AllocationCountMetric countMetric,
                                    @NotNull AllocationSizeMetric sizeMetric) {
    final SnapshotData sn = state.getState();
    final ThreadAllocStats allocationStats;
    // Truncated snapshots take their stats from the sink table's allocation stats, and all others
    // use the link table directly.
    if (sn.isTruncated()) {
      allocationStats = sn.getSinkTable().getAllocationStats();
    } else {
      allocationStats = sn.getLinkTable();
    }
    // Each metric gets both the overall total and the per-thread breakdown.
    countMetric.setValues(allocationStats.totalCount, allocationStats.countByThread);
    sizeMetric.setValues(allocationStats.totalSize, allocationStats.sizeByThread);
  }

  public void showSnapshot(@NotNull ProfilingContext profilingContext) {
    ThreadAsserts.assertOnEdt();
    // The context must be set before refresh so the refresh reads the new state.
    this.model.setProfilingContext(profilingContext);
    this.model.refresh();
  }

}
