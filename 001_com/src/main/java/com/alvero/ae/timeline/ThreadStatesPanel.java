/*
 * Builds the thread states view and keeps its filters in step with user settings. The constructor
 * lays out a vertical split with a toolbar, separator and thread timeline on top and a trace hint
 * panel below, wrapped in a loading status panel that depends on thread profiling mode and on the
 * session timeline having entries. createOptionsPanel and createFilterPanel build the controls;
 * every checkbox or pattern change there calls applyFilters, which rebuilds the thread and sample
 * predicates and hands them to the thread table and the timeline. removeNotify disposes the table,
 * mode tracker and state presenter.
 */
package com.alvero.ae.timeline;

import com.alvero.annotations.NotNull;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.chart.Interval;
import com.alvero.ae.statistics.ThreadState;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.counter.ClearSelectionAction;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.DataStatePresenter;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.LoadingStatusPanel;
import com.alvero.ui.MessageItem;
import com.alvero.ui.ModeStateTracker;
import com.alvero.ui.RegexFilterField;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ui.TraceHintPanel;
import com.alvero.ui.VerticalSeparator;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.LocalizedString;
import com.alvero.registry.PreferenceStore;
import com.alvero.rx.ObservableUtils;
import com.alvero.support.Utils;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.snapshot.SystemThreads;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.protocol.generated.ThreadProfilingMode;

import io.reactivex.rxjava3.core.Observable;

import java.awt.BorderLayout;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Predicate;
import java.util.regex.Matcher;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public final class ThreadStatesPanel extends JPanel {

    public static final @NotNull String THREADS_TITLE = "Threads";

    private final @NotNull ServiceComponent session;
    private final @NotNull Database config;

    /**
     * Receives both filters built by applyFilters and is disposed when the panel is removed.
     */
    private final @NotNull HotSpotController threadTable;

    /**
     * Tracks whether thread profiling mode is on.
     */
    private final @NotNull ModeStateTracker<ThreadProfilingMode> threadMode;
    /**
     * Drives the loading status panel from the thread mode and whether the session has timeline
     * data.
     */
    private final @NotNull DataStatePresenter threadStateView;

    private final @NotNull TimelinePresenter threadTree;
    /**
     * Each of the four boolean preferences is stored in the session registry and backs the
     * checkbox declared after it; applyFilters reads the preferences, not the boxes.
     */
    private final @NotNull BooleanPreference liveThreadsSetting;
    private final @NotNull JCheckBox liveThreadsBox = SwingUtils.createCheckBox("Live threads{L}");
    private final @NotNull BooleanPreference finishedThreadsSetting;
    private final @NotNull JCheckBox finishedThreadsBox = SwingUtils.createCheckBox("Finished threads{d}");
    private final @NotNull BooleanPreference internalThreadsSetting;
    private final @NotNull JCheckBox internalThreadsBox = SwingUtils.createCheckBox("Internal threads{n}");
    private final @NotNull BooleanPreference idleStatesSetting;
    private final @NotNull JCheckBox idleStatesBox = SwingUtils.createCheckBox("Idle states{a}");
    /**
     * The thread pattern filters both the table and the timeline; the method pattern only filters
     * samples in the table.
     */
    private final @NotNull RegexFilterField threadFilter;
    private final @NotNull RegexFilterField methodFilter;

    @NotNull
    public static ThreadStatesPanel create(@NotNull ServiceComponent session, @NotNull Database config) {
        return ObservableUtils.createFromSource(config, so -> new ThreadStatesPanel(session, config, so));
    }

    private ThreadStatesPanel(@NotNull final ServiceComponent session, @NotNull final Database config, @NotNull final Observable<ProfilingSession> so) {
        super(new BorderLayout());
        this.session = session;
        this.config = config;

        threadTree = new TimelinePresenter(session, this.config.isJfr());
        threadTable = new HotSpotController(session.getRegistry(), so, this);

        // Thread mode counts as on for any value other than THREAD_MODE_OFF.
        threadMode = ModeStateTracker.createFromProfile(config, ProfilingModeTableProto::getThreadMode, it -> it != ThreadProfilingMode.THREAD_MODE_OFF);
        // Data counts as present once the session timeline has at least one entry.
        threadStateView = DataStatePresenter.create(threadMode, so, s -> s.getTimeline().getSize() > 0);

        PreferenceStore preferences = session.getRegistry();
        threadFilter = new RegexFilterField(null,
                new LocalizedString(preferences, "threads.filter.thread"), true, false);
        methodFilter = new RegexFilterField(null,
                new LocalizedString(preferences, "threads.filter.method"), true, false);
        // All four settings default to true, so a fresh profile shows live, finished and internal
        // threads and idle states.
        liveThreadsSetting = new BooleanPreference(preferences, "threads.live-threads", true);
        finishedThreadsSetting = new BooleanPreference(preferences, "threads.finished-threads", true);
        internalThreadsSetting = new BooleanPreference(preferences, "threads.internal-threads", true);
        idleStatesSetting = new BooleanPreference(preferences, "threads.idle-states", true);

        // Toolbar, separator and timeline on top
        final SplitPanel mainPanel = new SplitPanel(SplitPanel.Orientation.TOP_AND_BOTTOM);
        // The top part gets 64 percent of the split height.
        mainPanel.setProportion(0.64);

        final GridBuilder gridBuilder = new GridBuilder(Integer.MAX_VALUE);

        gridBuilder.addComponent(new ThreadsToolbar(threadTable, session.getActionManager()).getToolbar())
                .weight(1).anchor(Anchor.NORTH)
                .insetTop(DpiScale.scaleToCellWidth(0.25))
                .insetLeft(DpiScale.scaleToCellWidth(0.25))
                .insetBottom(DpiScale.scaleToCellWidth(0.25))
                .insetRight(DpiScale.scaleToCellWidth(0.25));

        gridBuilder.addComponent(VerticalSeparator.create().withColor(ThemeColors.GRID_COLOR)).weight(1).fill(Fill.VERTICAL);

        gridBuilder.addFilled(threadTree);
        mainPanel.setFirstComponent(gridBuilder.createPanel());

        // Hint area at the bottom
        final TraceHintPanel traceHintPanel = new TraceHintPanel(session, config, true);
        mainPanel.setSecondComponent(traceHintPanel);
        // The hint panel follows what is selected in the timeline.
        traceHintPanel.bindState(threadTree.observeSelectionState());
        // Clearing sets an empty time range, for which IntervalPainter draws nothing; the same
        // action runs on hint refresh and on the Escape key.
        Runnable clear = () -> threadTree.setTimeRange(Interval.empty());
        traceHintPanel.addRefreshListener(clear);

        ActionContexts.addItem(this, new MessageItem(ActionResources.threadStates, "Thread states"));

        add(LoadingStatusPanel.create(threadStateView, mainPanel), BorderLayout.CENTER);

        ClearSelectionAction.installEscapeKey(mainPanel, clear);

        // Runs last, once every preference and pattern field is assigned, so the stored settings
        // apply before any control changes.
        applyFilters();
    }

    @Override
    public void removeNotify() {
        // Releases the table, tracker and presenter before Swing detaches the panel.
        threadTable.dispose();
        threadMode.dispose();
        threadStateView.dispose();
        super.removeNotify();
    }

    @NotNull JPanel createOptionsPanel() {
        final GridBuilder builder = new GridBuilder();

        // Each box is first set from its stored preference and then bound, so a change writes the
        // preference and reapplies all filters.
        liveThreadsBox.setSelected(liveThreadsSetting.getValue());
        CheckBoxBinder.bindCheckBox(liveThreadsBox, liveThreadsSetting, x -> applyFilters());
        builder.addStretched(liveThreadsBox).insetBottom(DpiScale.scaleToCellWidth(0.25));

        finishedThreadsBox.setSelected(finishedThreadsSetting.getValue());
        CheckBoxBinder.bindCheckBox(finishedThreadsBox, finishedThreadsSetting, x -> applyFilters());
        builder.addStretched(finishedThreadsBox).insetBottom(DpiScale.scaleToCellWidth(0.25));

        internalThreadsBox.setSelected(internalThreadsSetting.getValue());
        CheckBoxBinder.bindCheckBox(internalThreadsBox, internalThreadsSetting, x -> applyFilters());
        builder.addStretched(internalThreadsBox).insetBottom(DpiScale.scaleToCellWidth(0.25));

        idleStatesBox.setSelected(idleStatesSetting.getValue());
        CheckBoxBinder.bindCheckBox(idleStatesBox, idleStatesSetting, x -> applyFilters());
        builder.addStretched(idleStatesBox);

        return builder.createPanel();
    }

    @NotNull JPanel createFilterPanel() {
        final GridBuilder builder = new GridBuilder(2);

        final var threadLabel = SwingUtils.createLabelFor("by thread{r}", threadFilter.getPattern());
        builder.addComponent(threadLabel).insetRight(DpiScale.CELL_HEIGHT.value).insetBottom(DpiScale.scaleToCellWidth(0.25));
        builder.addStretched(threadFilter).insetBottom(DpiScale.scaleToCellWidth(0.25));
        // Every new match pattern reapplies all filters; the method field below does the same.
        threadFilter.getMatchObservable().subscribe(pattern -> applyFilters());

        final var methodLabel = SwingUtils.createLabelFor("by method{e}", methodFilter.getPattern());
        builder.addComponent(methodLabel).insetRight(DpiScale.CELL_HEIGHT.value);
        builder.addStretched(methodFilter);
        methodFilter.getMatchObservable().subscribe(pattern -> applyFilters());

        return builder.createPanel();
    }

    public @NotNull TimelinePresenter getThreadTree() {
        return threadTree;
    }

    public void applyFilters() {
        // Thread visibility starts as always-false and is widened by OR: with both live and
        // finished unchecked no thread passes, with both checked every thread does, live meaning
        // an end time of 0.
        Predicate<ThreadInfo> filter = Utils.alwaysFalse();
        if (liveThreadsSetting.getValue())
            filter = filter.or(info -> info.getEndTime() == 0);
        if (finishedThreadsSetting.getValue())
            filter = filter.or(info -> info.getEndTime() != 0);

        // Narrowing steps use AND; for example live on, finished off and internal off keeps only
        // threads with end time 0 whose names are not system threads.
        if (!internalThreadsSetting.getValue())
            filter = filter.and(info -> !SystemThreads.isSystemThread(info.getName()));
        Matcher threadNamePattern = threadFilter.getCompiledPattern();
        if (threadNamePattern != null) {
            // The single compiled matcher is reset for each name, and find accepts a match
            // anywhere in it.
            filter = filter.and(info -> threadNamePattern.reset(info.getName()).find());
        }

        // Sample filter, applied per sample through the model and observer: ALWAYS keeps all, and
        // hiding idle states keeps only RUNNABLE samples.
        ThreadFilter threadFilter = ThreadFilter.ALWAYS;
        if (!idleStatesSetting.getValue()) {
            threadFilter = threadFilter.and((model, observer) -> model.getSample(observer).getState() == ThreadState.RUNNABLE);
        }

        Matcher stackPattern = methodFilter.getCompiledPattern();
        if (stackPattern != null) {
            // The stack matcher is built on a background executor
            ThreadPoolExecutor executor = session.getAppComponent().getExecutor();
            // The marker is built from the snapshot context on the application executor so this
            // method returns at once; failures go to the uncaught handler.
            CompletableFuture<RegexMarker> future = CompletableFuture.supplyAsync(
                            () -> new RegexMarker(config.getState().getContext(), stackPattern),
                            executor)
                    .exceptionally(SwingUtils2.getUncaughtHandler());
            threadFilter = threadFilter.and((model, observer) -> {
                var frame = model.getSample(observer).getCallStack().getFrame();
                // join blocks sample checks until the marker is ready, then tests the frame taken
                // from the sample's call stack.
                return future.join().matches(frame);
            });
        }

        // Pass both filters to the thread table and the thread name pattern to the timeline
        threadTable.setFilter(filter, threadFilter);
        // The this qualifier is needed because the local ThreadFilter variable shadows the regex
        // field; the timeline only receives the thread name pattern.
        threadTree.setThreadFilter(this.threadFilter.getCompiledPattern());
    }
}
