/*
 * Estimates per-frame CPU time and sample counts for a time range selected on a timeline and shows
 * them in a call tree. A range arriving through bindRange, or a change of the pinned-thread
 * preference, triggers refresh. refresh runs EstimationView.updateForRange on the session executor
 * while the LoadTracker counts the task as busy. The view walks the samples inside the range off
 * the event thread and builds per-frame maps. It then switches, on the event thread, to one of
 * three cards: a no-selection hint, an insufficient-samples hint, or the call tree fed by
 * CpuTimeSeries and SampleCountSeries. JFR snapshots take a separate path that fills only sample
 * counts.
 */
package com.alvero.ae.statistics;

import app.hash.IntLongMap;
import app.hash.FrameStack;

import com.alvero.actions.BooleanToggleAction;
import com.alvero.actions.MenuFactory;
import com.alvero.annotations.Asserted;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.installer.OpenInIdeGroup;
import com.alvero.protocol.generated.ThreadStateProto;
import com.alvero.registry.BooleanPreference;
import com.alvero.rx.ObservableUtils;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.snapshot.ThreadProfilingTable;
import com.alvero.snapshot.ThreadTable;
import com.alvero.snapshot.TimelineData;
import com.alvero.jfr.events.JfrEvent;
import com.alvero.marker.BitIterator;
import com.alvero.marker.PooledMarker;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.support.EventDispatch;
import com.alvero.support.Utils;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.CostCategory;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MessageItem;
import com.alvero.ui.PageSwitcher;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.ValueDisplayMode;
import com.alvero.ui.VerticalSeparator;
import com.alvero.ui.WrappedText;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.ToolStrip;
import com.alvero.ae.chart.Interval;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.counter.AxisFactory;
import com.alvero.ae.counter.ClearSelectionAction;
import com.alvero.ae.methodlist.CallTreePanel;
import com.alvero.ae.al.loading.Busyable;
import com.alvero.ae.al.loading.LoadTracker;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.timeline.ThreadViewBuilder;
import com.alvero.ae.treetable.Palette;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The panel approximates cpu usage for the selected time range.
 *
 * The CPU time a thread has consumed since its previous sample is attributed to every frame
 * of the stack trace observed in the current sample. For JFR snapshots only sample counts are shown.
 */
public final class CpuEstimationPanel extends JPanel implements Busyable {

    /**
     * Counts running estimation tasks; refresh starts one before submitting work and finishes it
     * when that work completes, whether it succeeded or failed, and the tracker is exposed through
     * Busyable.
     */
    @NotNull private final LoadTracker tracker = new LoadTracker();
    @NotNull private final ServiceComponent session;
    /**
     * When true, the toolbar gets a focus toggle, and the pinned-thread preference can narrow the
     * estimate to the range's own thread.
     */
    private final boolean focusOnSelectedThread;
    /**
     * Stored in the session registry under "cpu-estimation.pin-thread" with a default of true; the
     * estimate reads it only when focusOnSelectedThread is set.
     */
    @NotNull private final BooleanPreference pinThreadOption;
    @NotNull private final CpuEstimationPanel.EstimationView estimationView;
    /**
     * Subscription to the current range stream; it is null until bindRange is called, replaced on
     * each rebind and disposed when the panel leaves the component hierarchy.
     */
    @Nullable private Disposable rangeSubscription;
    /**
     * Last range that passed bindRange's filter; refresh reads this field when its background task
     * runs rather than when the task is submitted, so the latest range is used.
     */
    @NotNull private ThreadViewBuilder selectedRange = ThreadViewBuilder.create();
    /**
     * Run by the toolbar's clear-selection button; it does nothing until a caller installs an
     * action with setClearSelectionAction.
     */
    @NotNull private Runnable clearSelectionAction = Utils.noOpRunnable();

    public CpuEstimationPanel(
            @NotNull ServiceComponent session,
            @NotNull Database database,
            boolean focusOnSelectedThread) {

        super(new GridBagLayout());
        this.session = session;
        this.focusOnSelectedThread = focusOnSelectedThread;
        pinThreadOption = new BooleanPreference(this.session.getRegistry(), "cpu-estimation.pin-thread", true);

        GridBuilder grid = new GridBuilder(3);

        ActionGroup actions = new ActionGroup();
        actions.add(new ClearSelectionAction(this::clearSelection));
        // The toggle's checkbox is bound to pinThreadOption, and every change of the option reruns
        // the estimate for the current range.
        if (this.focusOnSelectedThread) {
            BooleanToggleAction focusAction = new BooleanToggleAction();
            actions.add(focusAction);
            focusAction.setName("Focus on selected thread");
            focusAction.setIcon(this.session.getUiResources().focusThreadIcon);

            CheckBoxBinder.bindCheckBox(focusAction.getSelected(), pinThreadOption, ignore -> refresh());
        }

        // The toolbar goes in first, then a vertical separator, then the estimation view, which
        // fills the remaining space.
        grid.addComponent(new ToolStrip(actions, 1))
                .padTop(DpiScale.scaleToCellWidth(1d / 4))
                .padLeft(DpiScale.scaleToCellWidth(1d / 4))
                .padBottom(DpiScale.scaleToCellWidth(1d / 4))
                .padRight(DpiScale.scaleToCellWidth(1d / 4))
                .anchor(Anchor.NORTH);

        grid.addComponent(VerticalSeparator.create().withColor(ThemeColors.gridColor)).fill(Fill.VERTICAL);

        estimationView = new CpuEstimationPanel.EstimationView(
                session,
                database
        );

        grid.addFilled(estimationView);
        grid.addTo(this);

        ActionDispatcher.registerComponentType(this);
    }

    @Override
    public void removeNotify() {
        // Disposing the range subscription here stops debounced range updates from starting
        // refreshes for a panel that is no longer shown.
        ObservableUtils.disposeQuietly(rangeSubscription);
        super.removeNotify();
    }

    @Override
    @NotNull
    public LoadTracker getLoadingState() {
        return tracker;
    }

    public void setClearSelectionAction(@NotNull Runnable clearSelectionAction) {
        this.clearSelectionAction = clearSelectionAction;
    }

    private void clearSelection() {
        this.clearSelectionAction.run();
    }

    /**
     * Binds panel to range changes. It refreshes itself when a non-empty range is selected.
     */
    public void bindRange(@NotNull Observable<ThreadViewBuilder> observable) {
        // Drops any earlier subscription first, so only one range stream drives the panel.
        ObservableUtils.disposeQuietly(rangeSubscription);
        // Ranges whose isSpan is false are dropped, and debounce emits only after 350 ms without a
        // new range, so dragging a selection produces one estimate for the final range instead of
        // one per step.
        rangeSubscription = observable
                .filter(v -> v.getViewRange().isSpan())
                .debounce(350, TimeUnit.MILLISECONDS)
                .subscribe(v -> {
                    selectedRange = v;
                    refresh();
                });
    }

    private void refresh() {
        // The work goes to the session executor because updateForRange asserts that it is not on
        // the event thread; it posts its UI changes back itself.
        ThreadPoolExecutor executor = session.getAppComponent().getExecutor();
        tracker.startTask();
        // finishTask is attached with whenComplete, so the tracker stays balanced when the
        // estimate throws; exceptionally then passes the error to the Swing uncaught handler.
        CompletableFuture
                .runAsync(() -> {
                    estimationView.updateForRange(selectedRange);
                }, executor)
                .whenComplete((ignored, error) -> tracker.finishTask())
                .exceptionally(SwingUtils2.getUncaughtHandler());
    }

    /**
     * Card switcher holding the three possible displays; updateForRange computes data off the
     * event thread and selects the visible card on the event thread.
     */
    private final class EstimationView extends PageSwitcher {

        @NotNull private final JComponent noSelectionLabel;
        @NotNull private final JComponent insufficientSamplesLabel;
        @NotNull private final CallTreePanel callTree;

        public EstimationView(
                @NotNull ServiceComponent session,
                @NotNull Database database) {

            noSelectionLabel = createInfoLabel(
                    "To estimate CPU usage, select time range on the graph above"
            );

            insufficientSamplesLabel = createInfoLabel(
                    "CPU usage can't be estimated for this time range because there\n" +
                    "aren't enough stack trace samples. "+
                    "The range may be too short,\n"+
                    "or thread profiling may be disabled.\n" +
                    "\n"+
                    "Select a wider range or click on the graph to view the nearest\n"+
                    "available stack trace."
            );

            ActionGroup actions = new ActionGroup();
            actions.addNamedSeparator("File");
            actions.add(MenuFactory.buildFileItems(session));

            actions.addNamedSeparator("Tools");
            actions.add(new OpenInIdeGroup(session));

            // The tree starts with a CPU-time metric over an empty map; each estimate later
            // replaces its metrics through setFilters.
            callTree = CallTreePanel.create(
                    session,
                    database,
                    true,
                    new Metric[]{new CpuTimeSeries(new IntLongMap())},
                    null,
                    "cpu.estimation",
                    new Palette("Call tree (all threads, CPU usage estimation)"),
                    actions,
                    null,
                    "",
                    false,
                    CostCategory.OTHER
            );

            addCard(noSelectionLabel);
            addCard(insufficientSamplesLabel);
            addCard(callTree);

            ActionContexts.addItem(this, new MessageItem(ActionResources.cpuUsageEstimation, "CPU usage estimation"));
        }

        @NotNull
        private static JComponent createInfoLabel(@NotNull String text) {
            // Centres the wrapped message in an otherwise empty panel, so it sits in the middle of
            // the card.
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(new WrappedText(text), new GridConstraints(
                    0, 0,
                    1,1,
                    1, 1,
                    Anchor.CENTER,
                    Fill.NONE
            ));
            return panel;
        }

        @Asserted
        public void updateForRange(@NotNull ThreadViewBuilder range) {
            Preconditions2.assertNotOnEventThread();
            ProfilingSession snapshot = range.getSnapshot();
            // JFR snapshots are read from recorded events and get sample counts only; all other
            // snapshots are read from per-thread CPU readings on the timeline.
            if (snapshot.isJfr()) {
                updateJfrEstimate(range);
            } else {
                updateCpuEstimate(range);
            }
        }

        @Asserted
        private void updateCpuEstimate(@NotNull ThreadViewBuilder range) {
            Preconditions2.assertNotOnEventThread();
            Interval r = range.getViewRange();

            ProfilingSession snapshot = range.getSnapshot();
            ThreadProfilingTable samples = snapshot.getTimeline();
            // Maps the range bounds to the first sample at or after the start and the last sample
            // at or before the end; a negative index means no sample lies on that side, and the
            // no-selection hint is shown instead.
            int startIndex = AxisFactory.findIndexAtOrAfter(samples, r.getMinLong());
            int endIndex   = AxisFactory.findIndexAtOrBefore(samples, r.getMaxLong());
            if (startIndex < 0 || endIndex < 0) {
                // viewing outside timeline bounds
                EventDispatch.runLater(() -> {
                    showInstantly(noSelectionLabel);
                });
                return;
            }

            ThreadTable threads = snapshot.getThreadTable();
            FrameTable frames = snapshot.getStackTable();

            // values holds summed CPU nanoseconds per frame, frameSampleCount holds the number of
            // time points each frame appeared in, and lastCpuTimesNs holds each thread id's CPU
            // reading from its previous sample within the range.
            IntLongMap values = new IntLongMap();
            FrameStack frameSampleCount = new FrameStack();
            IntLongMap lastCpuTimesNs = new IntLongMap();
            Predicate<ThreadInfo> threadFilter;
            // With pinning active, only the range's own thread counts; otherwise the range's
            // thread filter decides.
            if (focusOnSelectedThread && pinThreadOption.getValue()) {
                threadFilter = ti -> ti.equals(range.getThread());
            } else {
                threadFilter = range.getThreadFilter();
            }

            // accumulate CPU time and sample counts per frame over the selected range
            try (PooledMarker sampledFrames = snapshot.getAgentOptions()) {
                for (int t = startIndex; t <= endIndex; t++) {
                    List<ThreadStateProto> frameThreads = samples.getSample(t).getThreadStateList();

                    // Cleared per sample, so a frame shared by several threads at the same time
                    // point adds only one to frameSampleCount.
                    sampledFrames.clear();

                    for (ThreadStateProto ts : frameThreads) {
                        int tid = ts.getThread();
                        ThreadInfo ti = threads.getThread(tid);

                        if (!threadFilter.test(ti)) {
                            continue;
                        }

                        long currCpuTimeNs = ts.getThreadCpuTimeNs();
                        long lastCpuTimeNs = lastCpuTimesNs.get(tid);
                        // A stored reading of 0 is treated as no earlier reading, so each thread's
                        // first sample in the range only seeds the baseline; for example, readings
                        // of 100, 250 and 400 ns add nothing, then 150, then 150.
                        if (lastCpuTimeNs == 0) {
                            lastCpuTimesNs.put(tid, currCpuTimeNs);
                            continue;
                            // the thread's first sample has no previous CPU time to compare with
                        }

                        // Frame ids of 0 or below add no time, yet the baseline below still
                        // advances, so that interval's CPU time is dropped rather than carried
                        // into the next sample.
                        int fid = ts.getFrame();
                        if (fid > 0) {
                            // attribute the CPU time since the previous sample to the whole stack
                            long diffTimeNs = currCpuTimeNs - lastCpuTimeNs;
                            // Walks from the sampled frame through parentFrame until a negative
                            // id, giving each ancestor the same delta, so a caller's value
                            // includes its callees' time; for example, 150 ns at frame 9 whose
                            // parent is 4, whose parent is 0, adds 150 to frames 9, 4 and 0.
                            for (int frame = fid; frame >= 0; frame = frames.parentFrame(frame)) {
                                values.add(frame, diffTimeNs);
                                sampledFrames.mark(frame);
                            }
                        }

                        lastCpuTimesNs.put(tid, currCpuTimeNs);
                    }

                    // count one sample for the root and for every frame seen at this time point
                    if (!sampledFrames.isEmpty()) {
                        // The root, frame 0, is incremented once here and skipped in the iteration
                        // below, so it also gets exactly one count per time point that had any
                        // marked frame.
                        frameSampleCount.add(0, 1);
                        BitIterator frames1 = sampledFrames.iterate();
                        while (frames1.advance()) {
                            if (frames1.current() != 0) {
                                frameSampleCount.add(frames1.current(), 1);
                            }
                        }
                    }
                }
            }

            // The maps are handed to the event thread only after they are fully built, and this
            // method does not touch them afterwards.
            EventDispatch.runLater(() -> {
                callTree.setFilters(new Metric[]{
                        new CpuTimeSeries(values),
                        new SampleCountSeries(frameSampleCount)
                });
                // If the new metrics leave the tree empty, the insufficient-samples hint replaces
                // it.
                if (callTree.isEmpty()) {
                    showInstantly(insufficientSamplesLabel);
                } else {
                    showInstantly(callTree);
                }
            });
        }

        @Asserted
        private void updateJfrEstimate(@NotNull ThreadViewBuilder range) {
            Preconditions2.assertNotOnEventThread();
            Interval r = range.getViewRange();

            ProfilingSession snapshot = range.getSnapshot();
            // The JFR path reads the recorded events from the counters data and uses the same
            // index lookup to find the events inside the range.
            TimelineData samples = snapshot.getCounters();
            int startIndex = AxisFactory.findIndexAtOrAfter(samples, r.getMinLong());
            int endIndex   = AxisFactory.findIndexAtOrBefore(samples, r.getMaxLong());
            if (startIndex < 0 || endIndex < 0) {
                // viewing outside timeline bounds
                EventDispatch.runLater(() -> {
                    showInstantly(noSelectionLabel);
                });
                return;
            }

            Predicate<ThreadInfo> threadFilter;
            if (focusOnSelectedThread && pinThreadOption.getValue()) {
                threadFilter = ti -> ti.equals(range.getThread());
            } else {
                threadFilter = range.getThreadFilter();
            }

            ArrayList<JfrEvent> values = samples.getRecords();

            FrameTable frames = snapshot.getStackTable();
            FrameStack frameSampleCount = new FrameStack();
            ThreadTable threads = snapshot.getThreadTable();

            for (int i = startIndex; i <= endIndex; i++) {
                JfrEvent value = values.get(i);
                String eventType = value.getType().getIdentifier();
                // Only execution and native-method sampling events count; every other event type
                // in the range is skipped.
                if ("jdk.ExecutionSample".equals(eventType) ||
                    "jdk.NativeMethodSample".equals(eventType)) {

                    int fid = value.getFrame();
                    int tid = value.getThread();
                    // Events with frame 0 or thread 0 are skipped, as are events whose thread the
                    // filter rejects.
                    if (fid != 0 && tid != 0 &&
                            threadFilter.test(threads.getThread(tid))) {

                        // Unlike the CPU path, each event counts separately, so two threads
                        // sampled at the same frame add 2; each event adds 1 to the root and to
                        // every frame up the parent chain, stopping before frame 0, so a stack 9 →
                        // 4 → 0 adds one each to frames 0, 9 and 4.
                        frameSampleCount.add(0, 1);
                        int frame = fid;
                        while (frame != 0) {
                            frameSampleCount.add(frame, 1);
                            frame = frames.parentFrame(frame);
                        }
                    }
                }
            }

            EventDispatch.runLater(() -> {
                // Only the sample-count metric is set here, which replaces the CPU-time column for
                // JFR snapshots.
                callTree.setFilters(new Metric[]{
                        new SampleCountSeries(frameSampleCount)
                });
                if (callTree.isEmpty()) {
                    showInstantly(insufficientSamplesLabel);
                } else {
                    showInstantly(callTree);
                }
            });
        }
    }

    /**
     * Metric that looks up summed CPU nanoseconds in a map; the index argument is used directly as
     * the key, and updateCpuEstimate fills that map by frame id.
     */
    public static final class CpuTimeSeries extends Metric {

        @NotNull private final IntLongMap timeSource;

        public CpuTimeSeries(@NotNull IntLongMap timeSource) {
            this.timeSource = timeSource;
        }

        @Override
        public long getSampleValue(int sampleIndex) {
            return timeSource.get(sampleIndex);
        }

        /**
         * Each lookup variant ignores its snapshot and thread arguments and returns the same value
         * for the index, which is the total across whichever threads passed the filter.
         */
        @Override
        public long getValueFor(@NotNull ProfilingSession snapshot, int sampleIndex) {
            return getSampleValue(sampleIndex);
        }

        @Override
        public long getThreadValue(@NotNull ThreadInfo thread, int sampleIndex) {
            return getSampleValue(sampleIndex);
        }

        @Override
        public long getValueForThread(@NotNull ProfilingSession snapshot, @NotNull ThreadInfo thread, int sampleIndex) {
            return getSampleValue(sampleIndex);
        }

        @Override
        public long getScale() {
            // Returns 1,000,000, the number of microseconds in one second.
            return TimeUnit.SECONDS.toMicros(1);
        }

        @Override
        @NotNull
        public ValueDisplayMode getValueMode() {
            return ValueDisplayMode.VALUE_AS_IS;
        }

        @Override
        @NotNull
        public String getName() {
            return "Time (ms)";
        }

        @Override
        @NotNull
        public String getDescription() {
            return "CPU time approximation";
        }

        @Override
        public boolean isAvailable() {
            return true;
        }
    }

    /**
     * Metric that reads per-frame counts from the FrameStack filled by either estimate path; like
     * CpuTimeSeries, it ignores its snapshot and thread arguments.
     */
    public static final class SampleCountSeries extends Metric {

        private final @NotNull FrameStack sampleCounts;

        public SampleCountSeries(@NotNull FrameStack sampleCounts) {
            this.sampleCounts = sampleCounts;
        }

        @Override
        public long getSampleValue(int sampleIndex) {
            return sampleCounts.getCount(sampleIndex);
        }

        @Override
        public long getValueFor(@NotNull ProfilingSession snapshot, int sampleIndex) {
            return getSampleValue(sampleIndex);
        }

        @Override
        public long getThreadValue(@NotNull ThreadInfo thread, int sampleIndex) {
            return getSampleValue(sampleIndex);
        }

        @Override
        public long getValueForThread(@NotNull ProfilingSession snapshot, @NotNull ThreadInfo thread, int sampleIndex) {
            return getSampleValue(sampleIndex);
        }

        @Override
        @NotNull
        public String getName() {
            return "Samples";
        }

        @Override
        @NotNull
        public String getDescription() {
            return "Number of time points in which corresponding stack trace has been registered";
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        @NotNull
        public ValueDisplayMode getValueMode() {
            return ValueDisplayMode.VALUE_AS_IS;
        }
    }
}
