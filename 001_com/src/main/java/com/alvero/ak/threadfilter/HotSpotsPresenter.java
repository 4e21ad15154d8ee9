/*
 * Builds per-thread hot-spot rows from a profiling snapshot and keeps the thread list's time
 * window in step with them. Each snapshot from the profile stream, and each configure call,
 * triggers rebuild on the common ForkJoinPool. rebuild groups samples of threads passing the
 * filter into ThreadRow2 rows, clips the time window to the sampled span and hands the visible
 * rows to the view. setTimeWindow runs on the Swing event thread, driven by the overview slider,
 * and pushes the resolved range to every existing row. After each rebuild, the new range is handed
 * back to the event thread, which stores it and shows it on the slider.
 */
package com.alvero.ak.threadfilter;

import app.hash.IntBitSet;
import app.hash.IntMap;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.ThreadProfilingTable;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.ThreadTable;
import com.alvero.prefs.ConfigFlag;
import com.alvero.registry.PreferenceStore;
import com.alvero.protocol.generated.ThreadProfilingRecordProto;
import com.alvero.protocol.generated.ThreadStateProto;
import com.alvero.rx.Disposables;
import com.alvero.chart.RangeSelection;
import com.alvero.chart.TickUtils;
import com.alvero.chart.TimeRange;
import com.alvero.chart.ValueRange;
import com.alvero.tree.model.FilteredTreeModel;
import com.alvero.tree.model.NodeTree;
import com.alvero.ui.tree.TreeNode;
import com.alvero.util2.EventDispatch;
import com.alvero.util2.MathUtils;
import com.alvero.util2.ThreadAsserts;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class HotSpotsPresenter {
    @NotNull
    private final ConfigFlag hotSpotsSetting;
    @NotNull
    private final ThreadsPanel host;

    /**
     * Latest snapshot; replaced by updateProfile on a pool thread and read once at the start of
     * each rebuild.
     */
    @NotNull
    private ProfilingContext profile = ProfilingContext.getInstance();
    private final Disposable profileSubscription;
    private final Disposable hoverSubscription;

    /**
     * Default is a trailing window of length 15 * 60 * 1000 = 900000, the same unit the trailing
     * windows in setTimeWindow use.
     */
    @NotNull
    private RangeSelection timeWindow = RangeSelection.last(15 * 60 * 1000);
    /**
     * Resolved range shown by the overview slider and given to every row; written on the event
     * thread, either in setTimeWindow or by the task rebuild posts.
     */
    @NotNull
    private TimeRange settings = TimeRange.empty();
    /**
     * When true, setTimeWindow may turn a window into a trailing one, and rebuild passes it to the
     * clipping step.
     */
    private boolean autoAdjust = true;

    /**
     * Decides which threads get a row at all in rebuild.
     */
    @NotNull
    private Predicate<ThreadRecord> filter = MathUtils.acceptAll();
    /**
     * Handed to each row, which applies it per sample to decide visibility.
     */
    @NotNull
    private RowFilter rowFilter = (row, i) -> true;

    public HotSpotsPresenter(@NotNull PreferenceStore prefs,
                             @NotNull Observable<ProfilingContext> profileStream,
                             @NotNull ThreadsPanel host) {
        this.host = host;

        hotSpotsSetting = new ConfigFlag(prefs, "threads.hot-spots", true);

        ThreadHotSpotsView threadList = host.getThreadList();
        threadList.setHighlighted(hotSpotsSetting.get());
        // Only slider changes whose end range spans at least 3000.0 become a new custom window;
        // shorter ones are dropped.
        hoverSubscription = threadList.getOverview().getChanges()
                .filter(change -> change.getEnd().getLength() >= 3000.0)
                .subscribe(change -> setTimeWindow(RangeSelection.custom(change.getEnd())));

        // Each snapshot is handled on the common pool, because updateProfile and rebuild assert
        // they are off the event thread.
        profileSubscription = profileStream.subscribe(profile -> ForkJoinPool.commonPool().execute(() -> updateProfile(profile)));
    }

    private @NotNull ThreadHotSpotsView getPanel() {
        return host.getThreadList();
    }

    /**
     * Ends both subscriptions, so no later snapshot or slider change reaches this presenter.
     */
    public void dispose() {
        Disposables.disposeQuietly(profileSubscription);
        Disposables.disposeQuietly(hoverSubscription);
    }

    void configure(@NotNull Predicate<ThreadRecord> filter, @NotNull RowFilter rowFilter) {
        this.filter = filter;
        this.rowFilter = rowFilter;

        // Runs on the common pool because rebuild asserts it is not on the event thread.
        ForkJoinPool.commonPool().execute(this::rebuild);
    }

    public boolean isHighlighted() {
        return getPanel().isHighlighted();
    }

    public void setHighlighted(boolean included) {
        // Persists the choice first, then updates the panel, which repaints only if the value
        // changed.
        hotSpotsSetting.set(included);
        getPanel().setHighlighted(included);
    }

    public boolean isAutoAdjust() {
        return autoAdjust;
    }

    public void setAutoAdjust(boolean autoAdjust) {
        this.autoAdjust = autoAdjust;
    }

    private void updateProfile(@NotNull ProfilingContext profile) {
        ThreadAsserts.assertNotOnEdt();

        this.profile = profile;
        rebuild();
    }

    public @NotNull RangeSelection getTimeWindow() {
        return timeWindow;
    }

    public void setTimeWindow(@NotNull RangeSelection timeWindow) {
        ThreadAsserts.assertOnEdt();

        // Example: with auto-adjust on, a custom window of length 60000 whose max reaches the max
        // of the current settings' start becomes RangeSelection.last(60000).
        if (autoAdjust && settings.getStart().getMax() <= timeWindow.getRange().getMax()) {
            // switch to a trailing window of the same length
            timeWindow = RangeSelection.last(timeWindow.getRange().getLengthAsLong());
        }
        this.timeWindow = timeWindow;

        ThreadHotSpotsView panel = getPanel();
        NodeTree<ThreadRow2> rows = panel.getRows();
        // The resolved range goes to the slider and to every existing row, then the grid repaints
        // so the timeline column redraws.
        settings = TickUtils.resolveWindow(settings, timeWindow);
        panel.getOverview().setRange(settings);
        for (TreeNode<ThreadRow2> node : rows.getModel().getRows()) {
            node.getValue().setSettings(settings);
        }
        panel.getGrid().getLayer().repaint();
    }

    public void rebuild() {
        ThreadAsserts.assertNotOnEdt();

        // Fields are copied once, so a configure or updateProfile on another thread during the
        // loop cannot mix two snapshots or filters in one rebuild.
        ProfilingContext profile = this.profile;
        Predicate<ThreadRecord> filter = this.filter;
        RowFilter rowFilter = this.rowFilter;

        IntMap<ThreadRow2> rows = new IntMap<>();

        ThreadProfilingTable records = profile.getProfilingTable();
        ThreadTable threads = profile.getThreadTable();

        int count = records.getSampleCount();

        // With samples, start and end begin at the extremes so the first non-empty record sets
        // both; with none, both are 0.
        long start = count > 0 ? Long.MAX_VALUE : 0;
        long end = count > 0 ? Long.MIN_VALUE : 0;

        for (int recordIndex = 0; recordIndex < count; recordIndex++) {
            ThreadProfilingRecordProto record = records.getRecord(recordIndex);

            List<ThreadStateProto> threadStates = record.getThreadStateList();
            // Records with no thread states are skipped and do not widen the span.
            if (threadStates.isEmpty()) {
                continue;
            }

            long uptimeTs = record.getUptimeTs();
            start = Math.min(start, uptimeTs);
            end = Math.max(end, uptimeTs);

            int size = threadStates.size();
            for (int threadStateIndex = 0; threadStateIndex < size; threadStateIndex++) {
                ThreadStateProto threadState = threadStates.get(threadStateIndex);
                int threadId = threadState.getThread();
                ThreadRecord threadInfo = (ThreadRecord) threads.getById(threadId);
                // Rows exist only for threads passing the filter; a thread's first sample creates
                // its row and later ones append in record order.
                if (filter.test(threadInfo)) {
                    ThreadRow2 row = rows.get(threadId);
                    if (row == null) {
                        row = new ThreadRow2(this, profile, threadInfo);
                        rows.put(threadId, row);
                    }
                    row.addSample(new ThreadRow(recordIndex, threadState));
                }
            }
        }

        // Reached when records exist but every one is empty: start stays Long.MAX_VALUE and end
        // Long.MIN_VALUE, so both collapse to 0.
        if (start > end) {
            start = 0;
            end = 0;
        }
        ValueRange total = ValueRange.of(start, end);

        // Clips the current settings and window against the sampled span, with auto-adjust taken
        // into account.
        TimeRange settings = TickUtils.clipWindow(this.settings, isAutoAdjust(), timeWindow, total);

        ArrayList<ThreadRow2> models = new ArrayList<>(rows.size());
        // Each row gets the range and row filter before refreshVisibility, which reads the filter;
        // rows with no visible sample stay out of the model.
        rows.forEachValue(row -> {
            row.setSettings(settings);
            row.setRowFilter(rowFilter);
            row.refreshVisibility();

            if (row.isVisible()) {
                models.add(row);
            }
        });

        // The model carries the snapshot as its payload, which setRowSource reads back as a
        // ProfilingContext.
        FilteredTreeModel<ThreadRow2> model = FilteredTreeModel.<ThreadRow2>create()
                .setElementSupplier(() -> models)
                .setValueAccessor(node -> node.getValue().getThreadInfo())
                .setPayload(profile);

        ThreadHotSpotsView list = getPanel();
        // The filter is set before the row source because setRowSource publishes it in the view
        // state.
        list.setFilter(filter);
        list.setRowSource(model);

        // Ids of threads with a visible row; the stack view is limited to these.
        IntBitSet sampleIds = new IntBitSet();
        models.forEach(m -> sampleIds.add(m.getThreadInfo().threadId));
        // Settings and the slider range change on the event thread, the same thread setTimeWindow
        // uses for them.
        EventDispatch.runOnEdtLater(() -> {
            this.settings = settings;
            getPanel().getOverview().setRange(settings);
            host.getStackView().setThreadFilter(sampleIds::contains);
        });
    }
}
