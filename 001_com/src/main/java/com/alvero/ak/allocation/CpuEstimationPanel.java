/*
 * Estimates per-frame CPU time for a time range selected on a graph and shows it as a merged call
 * tree. The outer panel subscribes to a stream of selected ranges, builds a sample filter from
 * each range and the optional thread filter, and passes it to the inner card panel. The inner
 * panel walks the thread profiling records in the range off the event thread and turns each
 * thread's CPU-time growth between records into time for its stack's frames. It adds leftover time
 * from top-level stack entries, then swaps the tree's metrics and the visible card on the event
 * thread.
 */
package com.alvero.ak.allocation;

import com.alvero.actions.MenuFactory;
import com.alvero.di.AppComponent2;
import app.hash.IntIntMap;
import app.hash.IntLongMap;
import com.alvero.graph.Database;
import com.alvero.graph.EntryMultimap;
import com.alvero.graph.FrameTable;
import com.alvero.graph.Metric;
import com.alvero.graph.PredicateFilter;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.SampleFilter;
import com.alvero.graph.ThreadProfilingTable;
import com.alvero.graph.ThreadRecord;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.PooledBitMarker;
import com.alvero.query.QueryKey;
import com.alvero.ide.OpenInIdeActionGroup;
import com.alvero.protocol.generated.ThreadProfilingRecordProto;
import com.alvero.protocol.generated.ThreadStateProto;
import com.alvero.rx.Disposables;
import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.CardPanel;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.HelpText;
import com.alvero.ui.IntFilter;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.Position;
import com.alvero.ui.ValueFormat;
import com.alvero.ak.alloc.CallTreeModels;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.counters.ClearSelectionAction;
import com.alvero.counters.CounterFunctions;
import com.alvero.export.ExportSection;
import com.alvero.chart.ValueRange;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ActionToolbar;
import com.alvero.util.EdtUtils;
import com.alvero.util2.MathUtils;
import com.alvero.util2.ThreadAsserts;
import com.alvero.executor.ConditionWaiter;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CpuEstimationPanel extends JPanel {

    /**
     * Estimated CPU time per frame, in nanoseconds, together with the stack entry counts it was computed from.
     */
    public static final class CpuTimeSeries extends Metric {

        /**
         * Keyed by frame id; a frame's value includes the time of every stack it appears on below
         * it, because time is added to a leaf and then to each ancestor.
         */
        @NotNull private final IntLongMap cpuTimes;

        /**
         * Stack entry counts collected for the same filter; they are kept alongside the times but
         * not read by this metric's own methods.
         */
        @NotNull public final EntryMultimap stackCounts;

        public CpuTimeSeries(@NotNull IntLongMap cpuTimes, @NotNull EntryMultimap stackCounts) {
            this.cpuTimes = cpuTimes;
            this.stackCounts = stackCounts;
        }

        @Override
        public long getSampleValue(int child) {
            return cpuTimes.get(child);
        }

        @Override
        public long getValueFor(@NotNull ThreadRecord thread, int child) {
            return getSampleValue(child);
        }

        /**
         * Values are nanoseconds while the column name says milliseconds; 1,000,000 is the factor
         * between those two units.
         */
        @Override
        public long getRatio() {
            return 1000000;
        }

        @Override
        @NotNull
        public ValueFormat getValueFormat() {
            return ValueFormat.VALUE_AS_IS;
        }

        @Override
        @NotNull
        public String getName() {
            return "Time (ms)";
        }

        @Override
        @NotNull
        public String getTooltipText() {
            return "CPU time approximation";
        }

        @Override
        public boolean isSummable() {
            return true;
        }
    }

    /**
     * Number of time points within the selected period at which a frame was on a recorded stack.
     */
    public static final class SampleCountSeries extends Metric {

        /**
         * Keyed by frame id; frame 0 holds the count of records that contributed any frame at all.
         */
        @NotNull private final IntIntMap sampleCounts;

        public SampleCountSeries(@NotNull IntIntMap sampleCounts) {
            this.sampleCounts = sampleCounts;
        }

        @Override
        public long getSampleValue(int child) {
            return sampleCounts.get(child);
        }

        @Override
        public long getValueFor(@NotNull ThreadRecord thread, int child) {
            return getSampleValue(child);
        }

        @Override
        @NotNull
        public String getName() {
            return "Samples";
        }

        @Override
        @NotNull
        public String getTooltipText() {
            return "Number of time points in which corresponding stack trace has been registered";
        }

        @Override
        public boolean isSummable() {
            return true;
        }

        @Override
        @NotNull
        public ValueFormat getValueFormat() {
            return ValueFormat.VALUE_AS_IS;
        }
    }

    private final class CpuCallTree extends CardPanel {

        @NotNull private final Database session;

        /**
         * Shown when there is no span selected or no profiling record falls inside the selection.
         */
        @NotNull private final JComponent selectRangeHint = createHint(
            "To estimate CPU usage, select time range on the graph above"
        );

        /**
         * Shown when a load finishes but the resulting tree has no rows.
         */
        @NotNull private final JComponent insufficientDataHint;

        @NotNull private final CallTreeModels callTree;

        {
            insufficientDataHint = createHint(
                "CPU usage cannot be estimated for the selected time range because\n" +
                "it does not contain a sufficient number of recorded stack trace samples.\n" +
                "The range might be too short, or thread profiling could be off.\n\n" +
                "Please select a wider range or click on the graph to see the nearest\n" +
                "available stack trace."
            );
        }

        @NotNull
        private static JComponent createHint(@NotNull String title) {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(
                new HelpText(title),
                new GridConstraints(0, 0, 1, 1, 1., 1., Position.CENTER, Fill.NONE)
            );
            return panel;
        }

        public CpuCallTree(@NotNull AppComponent2 app, @NotNull Database session) {
            this.session = session;

            ActionGroup explorerActions = new ActionGroup();
            explorerActions.addTitledSeparator("File");
            explorerActions.add(MenuFactory.createFileActions(app));
            explorerActions.addTitledSeparator("Tools");
            explorerActions.add(new OpenInIdeActionGroup(app));

            // Starts with an empty CPU time metric so the tree has a column before the first range
            // is loaded; each load replaces the metrics through setSpecs.
            callTree = CallTreeModels.create(
                app, session, false,
                true, new Metric[]{new CpuTimeSeries(new IntLongMap(), new EntryMultimap())}, null,
                "cpu.estimation",
                new ExportSection("Call tree (all threads merged, CPU usage estimation)"),
                explorerActions, null, "", false,
                MeasureKind.OTHER
            );

            addCard(selectRangeHint);
            addCard(insufficientDataHint);
            addCard(callTree);

            ComponentContextFactory.putItem(this, new ActionInfo(ActionKind.CPU_USAGE_ESTIMATION, "CPU usage estimation"));
        }

        /**
         * A null filter means no span is selected and leads only to the range hint.
         */
        private void loadAsync(@Nullable SampleFilter filter) {
            ConditionWaiter.runOnce(() -> loadCallTree(filter));
        }

        private void loadCallTree(@Nullable SampleFilter filter) {
            // The scan over all records in the range is heavy, so it must stay off the event
            // thread; every card change below is posted back with runOnEdtLater.
            ThreadAsserts.assertNotOnEdt();

            ProfilingContext profilingContext = session.getState();
            ThreadProfilingTable table = profilingContext.getThreadProfilingTable();

            // Narrows the selection to the first record at or after its start and the last at or
            // before its end; a negative result from either lookup means no usable record exists
            // there.
            int startPoint =
                CounterFunctions.findCeilingIndex(table, selection.getMinAsLong());

            int endPoint =
                CounterFunctions.findFloorIndex(table, selection.getMaxAsLong());

            if (filter == null || startPoint < 0 || endPoint < 0) {
                EdtUtils.runOnEdtLater(() -> show(selectRangeHint));
                return;
            }

            FrameTable frames = profilingContext.getMarkers();

            IntLongMap cpuTimes = new IntLongMap();
            IntIntMap sampleCounts = new IntIntMap();
            // Last seen thread CPU time per thread; 0 doubles as "not seen yet", so a thread's
            // first record in the range only sets its baseline and adds no time.
            IntLongMap lastTimes = new IntLongMap();

            // The pooled marker is returned by try-with-resources, so it is only valid inside this
            // block.
            try (PooledBitMarker frameMarker = profilingContext.acquireFrameMarker()) {

                for (int tick = startPoint; tick <= endPoint; ++tick) {
                    ThreadProfilingRecordProto tpr = table.getRecord(tick);

                    // Scales the record's timestamp by 1,000,000, matching the scaling that
                    // refresh applies to the selection bounds, so the filter compares values in
                    // one unit.
                    long tickTimestamp = tpr.getUptimeTs() * 1_000_000L;

                    List<ThreadStateProto> threadStates = tpr.getThreadStateList();

                    // Cleared per record so that a frame on the stacks of several threads in the
                    // same record counts as one sample, not one per thread.
                    frameMarker.clear();

                    for (ThreadStateProto ts : threadStates) {
                        int thread = ts.getThread();
                        if (!filter.matches(tickTimestamp, thread)) continue;

                        long nowTime = ts.getThreadCpuTimeNs();

                        long lastTime = lastTimes.get(thread);

                        if (lastTime != 0) {
                            int frame = ts.getFrame();
                            // Records with frame 0 or below still update the baseline below but
                            // add no time to any frame.
                            if (frame > 0) {
                                // For example, readings of 5,000,000 and then 7,000,000 ns for a
                                // thread add 2,000,000 ns to the current leaf frame and to each of
                                // its ancestors.
                                long timeDelta = nowTime - lastTime;

                                // Walks from the leaf toward the root until parentFrameOf yields a
                                // negative value, marking each frame so it gets a sample count for
                                // this record.
                                while (frame >= 0) {
                                    cpuTimes.add(frame, timeDelta);
                                    frameMarker.mark(frame);
                                    frame = frames.parentFrameOf(frame);
                                }
                            }
                        }

                        lastTimes.put(thread, nowTime);
                    }

                    // Frame 0 is counted once here for every record that marked anything, and
                    // skipped in the loop so the walk reaching it does not count it twice.
                    if (!frameMarker.isEmpty()) {
                        sampleCounts.add(0, 1);
                        BitMarkerIterator it = frameMarker.iterate();
                        while (it.next()) {
                            int current = it.current();
                            if (current != 0) sampleCounts.add(current, 1);
                        }
                    }
                }
            }

            EntryMultimap stackCounts = new EntryMultimap();
            // The stack entries come from the timeline with the same filter, so the leftover-time
            // pass sees only the selected threads and range.
            profilingContext.getTimeline().collect(stackCounts, filter);
            applyExclusiveTimes(frames, stackCounts, cpuTimes, sampleCounts);

            EdtUtils.runOnEdtLater(() -> {
                // When the context reports ready only the sample count metric is set; otherwise
                // the CPU time metric comes first and the sample count second.
                callTree.setSpecs(
                    profilingContext.isReady() ?
                        new Metric[]{new SampleCountSeries(sampleCounts)} :
                        new Metric[]{new CpuTimeSeries(cpuTimes, stackCounts), new SampleCountSeries(sampleCounts)}
                );

                // The tree is checked after the new metrics are applied, so an empty result
                // switches to the insufficient-data hint instead of an empty table.
                if (callTree.isEmpty()) {
                    show(insufficientDataHint);
                } else {
                    show(callTree);
                }
            });
        }

        /**
         * For each top-level stack entry, adds the leaf frame's CPU time not covered by the entry's recorded time
         * to the frame and its ancestors, and gives those frames a sample count of 1 where they have none.
         */
        private static void applyExclusiveTimes(
            @NotNull FrameTable frames, @NotNull EntryMultimap stackCounts, @NotNull IntLongMap cpuTimes,
            @NotNull IntIntMap sampleCounts
        ) {
            // Returning true from the visitor continues the walk over all entries.
            stackCounts.forEachEntry((id, queries) -> {
                // An entry id packs the parent in the high 32 bits and the leaf in the low 32
                // bits; only entries with parent 0, the top-level ones, are used.
                int parent = (int) (id >> 32);
                if (parent == 0) {
                    int leaf = (int) id;
                    long time = 0;
                    for (QueryKey query : queries) {
                        time += query.totalTime;
                    }

                    // The entry's summed query time is scaled by 1000 and subtracted from the
                    // leaf's estimated time; a result of zero or less adds nothing.
                    long leafTime = cpuTimes.get(leaf) - 1000 * time;

                    if (leafTime > 0) {
                        while (leaf >= 0) {
                            cpuTimes.add(leaf, leafTime);
                            // Frames that got time only from this pass have no sample count yet,
                            // so they get 1; existing counts are left as they are.
                            if (sampleCounts.get(leaf) <= 0) {
                                sampleCounts.put(leaf, 1);
                            }
                            leaf = frames.parentFrameOf(leaf);
                        }
                    }
                }

                return true;
            });
        }
    }

    @NotNull private final CpuCallTree treePanel;

    /**
     * Last range received from the selection stream; it is also read by the loading code through
     * the inner class.
     */
    @NotNull private ValueRange selection = ValueRange.empty();

    /**
     * Optional thread filter combined with the range into the sample filter; null is passed
     * through to the filter as is.
     */
    @Nullable private IntFilter threadFilter;

    @Nullable private Disposable subscription;

    @Nullable private Runnable clearListener;

    /**
     * The clear listener is set before subscribing, so a selection delivered at once during
     * subscribe already finds a complete panel.
     */
    @NotNull
    public static CpuEstimationPanel create(
        @NotNull AppComponent2 app, @NotNull Database session,
        @NotNull Observable<ValueRange> selection, @NotNull Runnable clearHandler
    ) {
        CpuEstimationPanel panel = new CpuEstimationPanel(app, session);
        panel.setClearListener(clearHandler);
        panel.subscribeSelection(selection);
        return panel;
    }

    public CpuEstimationPanel(@NotNull AppComponent2 app, @NotNull Database session) {
        super(new GridBagLayout());

        UsageStatistics.recordEvent(this);

        GridBuilder builder = new GridBuilder(3);
        {
            builder
                .add(new ActionToolbar(
                    new ActionGroup(new ClearSelectionAction(this::clearSelection)),
                    1
                ))
                .insetTop(Dimens.scaled(0.25)).insetLeft(Dimens.scaled(0.25))
                .insetBottom(Dimens.scaled(0.25)).insetRight(Dimens.scaled(0.25))
                .anchor(Position.NORTH);

            // Must be built before the first refresh, which calls into it.
            treePanel = new CpuCallTree(app, session);

            builder.addNarrow(treePanel);
        }
        builder.layoutInto(this);
    }

    /**
     * Stops reacting to selections once the panel leaves the component hierarchy.
     */
    @Override
    public void removeNotify() {
        Disposables.disposeQuietly(subscription);
        super.removeNotify();
    }

    private void setClearListener(@Nullable Runnable clearListener) {
        this.clearListener = clearListener;
    }

    private void clearSelection() {
        if (clearListener != null) clearListener.run();
    }

    private void subscribeSelection(@NotNull Observable<ValueRange> selection) {
        // Disposes any earlier subscription so only one selection stream drives refresh.
        Disposables.disposeQuietly(this.subscription);
        this.subscription = selection.subscribe(newSelection -> {
            this.selection = newSelection;
            refresh();
        });
    }

    private void refresh() {
        if (selection.isSpan()) {
            // Selection bounds are scaled by 1e6 to meet the record timestamps; for example a span
            // of 1.5 to 2.25 gives 1,500,000 to 2,250,000.
            long min = MathUtils.toLong(selection.getMin() * 1e6);
            long max = MathUtils.toLong(selection.getMax() * 1e6);

            PredicateFilter filter = new PredicateFilter(threadFilter, min, max);
            treePanel.loadAsync(filter);
        } else {
            treePanel.loadAsync((SampleFilter) null);
        }
    }

    /**
     * Changing the thread filter reloads at once with the current selection.
     */
    public void setThreadFilter(@Nullable IntFilter threadFilter) {
        this.threadFilter = threadFilter;
        refresh();
    }
}
