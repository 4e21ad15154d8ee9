/*
 * Builds the thread profiling panel. A ToolbarPanel holds a header that shows the thread profiling
 * mode, three collapsible rows (the toolbar, the "Show" checkboxes and the thread and method
 * pattern filters) and, as its content, a split pane inside a DataLoadingPanel. The split pane has
 * the thread list in its first half and the stack views in its second. The state stream of the
 * ThreadHotSpotsView feeds its sort range to the hint panel and the CpuEstimationPanel, and the
 * same stream goes to the trace panel. Each checkbox or filter-field change calls applyFilters,
 * which rebuilds a thread predicate and a row filter from the persisted settings and hands both to
 * the HotSpotsPresenter. The presenter and the two trackers are disposed in removeNotify.
 */
package com.alvero.ak.threadfilter;

import com.alvero.ak.allocation.CpuEstimationPanel;
import com.alvero.ak.toggle.CollapsiblePanel;
import com.alvero.ak.toggle.TabWindow;
import com.alvero.ak.ad.theme.base.TextFieldTheme;
import com.alvero.ak.al.threadstacks.MethodMarker;
import com.alvero.chart.ValueRange;
import com.alvero.counters.ClearSelectionAction;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.SystemThreads;
import com.alvero.graph.ThreadRecord;
import com.alvero.laf.metal.Theme;
import com.alvero.prefs.ConfigFlag;
import com.alvero.registry.PreferenceStore;
import com.alvero.prefs.ProfilerSession;
import com.alvero.rx.Disposables;
import com.alvero.ui.ActionInfo;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.CheckBoxBinder;
import com.alvero.ui.DataLoadingPanel;
import com.alvero.ui.Dimens;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.LoadStateMonitor;
import com.alvero.ui.ModeStatusTracker;
import com.alvero.ui.PatternFilterPanel;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.StackTraceHintPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.ToolbarPanel;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.util2.MathUtils;
import com.alvero.util2.UnsupportedOsException;

import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.protocol.generated.ThreadProfilingMode;

import io.reactivex.rxjava3.core.Observable;

import java.awt.BorderLayout;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import java.util.regex.Matcher;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class ThreadsPanel extends JPanel {
    @NotNull
    public static final String TITLE = "Threads";
    /**
     * Registered on this panel through ComponentContextFactory.putItem in init.
     */
    @NotNull
    public static final ActionInfo PROFILING_SETTING = new ActionInfo(ActionKind.THREADS, "Thread profiling");
    /**
     * Outer layout. Its header gets the title and indicator, its button bar gets the three
     * collapsible rows, and its content gets the loading panel.
     */
    @NotNull
    private final ToolbarPanel content = new ToolbarPanel();
    @NotNull
    private final AppComponent2 session;
    @NotNull
    private final Database context;
    @NotNull
    private final HotSpotsPresenter controller;
    /**
     * Tracks the thread mode from the profiling mode table. It drives both the header's running
     * indicator and the header's title text.
     */
    @NotNull
    private final ModeStatusTracker<ThreadProfilingMode> profilingMode;
    /**
     * Decides whether the content has data. The loading panel built in init is gated on it.
     */
    @NotNull
    private final LoadStateMonitor activeFlag;
    @NotNull
    private final ThreadHotSpotsView threadList;
    /**
     * The four ConfigFlags are persisted in the registry and each defaults to true. Each one is
     * mirrored by the checkbox declared after it, and applyFilters reads them.
     */
    @NotNull
    private final ConfigFlag liveThreadsSetting;
    @NotNull
    private final JCheckBox liveThreadsBox = ComponentUtils.createCheckBox("Live threads{L}");
    @NotNull
    private final ConfigFlag finishedThreadsSetting;
    @NotNull
    private final JCheckBox finishedThreadsBox = ComponentUtils.createCheckBox("Finished threads{d}");
    @NotNull
    private final ConfigFlag internalThreadsSetting;
    @NotNull
    private final JCheckBox internalThreadsBox = ComponentUtils.createCheckBox("Internal threads{n}");
    @NotNull
    private final ConfigFlag idleStatesSetting;
    @NotNull
    private final JCheckBox idleStatesBox = ComponentUtils.createCheckBox("Idle states{a}");
    /**
     * The text of both pattern fields is stored in the registry under its own key. applyFilters
     * skips a filter whose current matcher is null.
     */
    @NotNull
    private final PatternFilterPanel threadFilterField;
    @NotNull
    private final PatternFilterPanel methodFilterField;
    @NotNull
    private final SplitPanel splitPane = new SplitPanel(SplitPanel.Orientation.TOP_AND_BOTTOM);
    @NotNull
    private final CpuEstimationPanel stackView;

    @NotNull
    public static ThreadsPanel create(@NotNull AppComponent2 appComponent2, @NotNull Database database) {
        if (appComponent2 == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (database == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        ThreadsPanel threadsPanel = Disposables.createComponent(database,
                observable -> new ThreadsPanel(appComponent2, database, observable));
        if (threadsPanel == null) throw new IllegalStateException("Method must not return null");
        return threadsPanel;
    }

    /**
     * The order of steps matters: threadList must exist before the split pane and the state stream
     * are wired. init runs last because it reads the filter fields, flags, trackers and stackView
     * created above.
     */
    public ThreadsPanel(@NotNull AppComponent2 appComponent2, @NotNull Database database,
                        @NotNull Observable<ProfilingContext> observable) {
        super(new BorderLayout());
        if (appComponent2 == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (database == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (observable == null) throw new IllegalArgumentException("Parameter 3 must not be null");
        session = appComponent2;
        context = database;
        threadList = new ThreadHotSpotsView(session);
        controller = new HotSpotsPresenter(appComponent2.getRegistry(), observable, this);
        // Maps each mode table to its thread mode and counts any mode other than THREAD_MODE_OFF
        // as running.
        profilingMode = ModeStatusTracker.createMapped(database, ProfilingModeTableProto::getThreadMode,
                threadProfilingMode -> threadProfilingMode != ThreadProfilingMode.THREAD_MODE_OFF);
        // Data counts as present only when the context holds at least one thread data entry, so an
        // empty snapshot is treated as having no data.
        activeFlag = LoadStateMonitor.create(profilingMode, observable,
                state -> state.getThreadData().getCount() > 0);
        PreferenceStore registry = session.getRegistry();
        threadFilterField =
                new PatternFilterPanel(null, new ProfilerSession(registry, "threads.filter.thread"),
                        true, false);
        methodFilterField =
                new PatternFilterPanel(null, new ProfilerSession(registry, "threads.filter.method"),
                        true, false);
        liveThreadsSetting = new ConfigFlag(registry, "threads.live-threads", true);
        finishedThreadsSetting = new ConfigFlag(registry, "threads.finished-threads", true);
        internalThreadsSetting = new ConfigFlag(registry, "threads.internal-threads", true);
        idleStatesSetting = new ConfigFlag(registry, "threads.idle-states", true);
        // The thread list is the first component. The stack views go second, at the end of the
        // constructor.
        splitPane.setDefaultProportion(0.64d);
        splitPane.setFirstComponent(threadList);
        // One state stream drives the panels below. sortRanges is its sort range, shared by the
        // hint panel and the estimation panel.
        Observable<ViewState> stateObservable = threadList.observeState();
        Observable<ValueRange> sortRanges = stateObservable.map(ViewState::getSort);
        StackTraceHintPanel hintPanel = new StackTraceHintPanel(appComponent2);
        hintPanel.bindViewState(sortRanges);
        Runnable clearSelection;
        // Clearing sets an empty selection range on the thread list. The same Runnable goes to the
        // trace panel and to the estimation panel.
        clearSelection = () -> threadList.setSelection(ValueRange.empty());
        // The fully qualified name is needed because this class has the same simple name.
        com.alvero.ui.threads.ThreadsPanel threadsPanel =
                new com.alvero.ui.threads.ThreadsPanel(appComponent2, true);
        threadsPanel.observeState(stateObservable);
        threadsPanel.setClearSelectionAction(clearSelection);
        hintPanel.setTraceComponent(threadsPanel);
        stackView = CpuEstimationPanel.create(appComponent2, database, sortRanges, clearSelection);
        hintPanel.setEstimationComponent(stackView);
        splitPane.setSecondComponent(hintPanel);
        init();
    }

    /**
     * Disposes the presenter and both trackers when the panel leaves its parent hierarchy, then
     * lets Swing finish its own teardown in super.removeNotify.
     */
    @Override
    public void removeNotify() {
        controller.dispose();
        profilingMode.dispose();
        activeFlag.dispose();
        super.removeNotify();
    }

    @NotNull
    public CpuEstimationPanel getStackView() {
        CpuEstimationPanel cpuEstimationPanel = stackView;
        if (cpuEstimationPanel == null) throw new IllegalStateException("Method must not return null");
        return cpuEstimationPanel;
    }

    /**
     * Adds the rows in a fixed order: toolbar, "Show" checkboxes, then filters. It then fills the
     * content area and binds the header to the mode tracker.
     */
    private void init() {
        add(content, "Center");
        ComponentContextFactory.putItem(this, PROFILING_SETTING);
        TabWindow header = content.getHeader();
        header.setTitle("Thread profiling");
        addToolbarRow();
        addLiveFilterRow();
        addFilterRow();
        // The split pane is only reached through DataLoadingPanel, which receives activeFlag.
        content.getButtonComponents().setContent(DataLoadingPanel.create(activeFlag, splitPane));
        // The Escape key clears the thread selection with its own lambda, which does the same as
        // clearSelection in the constructor.
        ClearSelectionAction.bindEscapeKey(splitPane, () -> threadList.setSelection(ValueRange.empty()));
        header.bindIndicator(profilingMode.getRunningStates());
        // Maps each mode to its header title. An UNRECOGNIZED protobuf value throws
        // UnsupportedOsException, and the default branch throws IncompatibleClassChangeError for
        // an enum constant this switch does not know.
        header.bindTitle(profilingMode.getModes()
                .map(mode -> {
            String s;
            switch (mode) {
                case THREAD_MODE_OFF:
                    s = "Off";
                    break;
                case THREAD_MODE_FULL:
                    s = "States and stacks";
                    break;
                case THREAD_MODE_STATES:
                    s = "States";
                    break;
                case UNRECOGNIZED:
                    throw new UnsupportedOsException(mode);
                default:
                    throw new IncompatibleClassChangeError();
            }
            return s;
        }));
        // Runs once here so the presenter starts with filters that match the saved settings,
        // before any checkbox or field has changed.
        applyFilters();
    }

    /**
     * Wraps the ThreadToolbar in a one-column grid inside a collapsible panel, with side padding
     * taken from the border base theme. session.getThreadPool() is passed as the toolbar's
     * IconSet.
     */
    private void addToolbarRow() {
        TextFieldTheme base = Theme.borderBaseTheme;
        CollapsiblePanel collapsiblePanel = new CollapsiblePanel();
        collapsiblePanel.setBorder(BorderFactory.createEmptyBorder(0, base.padding.left, 0, base.padding.right));
        GridBuilder gridBuilder = new GridBuilder(1);
        gridBuilder.addWide(new ThreadToolbar(controller, session.getThreadPool()).getComponent());
        gridBuilder.layoutInto(collapsiblePanel);
        content.getButtonBar().addPanel(collapsiblePanel);
    }

    /**
     * Each checkbox is first set from its persisted flag and then bound. A toggle writes the flag
     * and calls applyFilters, so the list updates at once. The first box sits 0.75 scaled units
     * after the caption and the others 0.25 apart.
     */
    private void addLiveFilterRow() {
        TextFieldTheme base = Theme.borderBaseTheme;
        CollapsiblePanel collapsiblePanel = new CollapsiblePanel();
        collapsiblePanel.setBorder(BorderFactory.createEmptyBorder(Dimens.scaled(1.0d), base.padding.left, 0,
                base.padding.right));
        GridBuilder gridBuilder = new GridBuilder(1);
        gridBuilder.add(SwingUtils.createCaptionLabel("Show")).addRowText(1);
        liveThreadsBox.setSelected(liveThreadsSetting.get());
        CheckBoxBinder.bindCheckBoxWithCallback(liveThreadsBox, liveThreadsSetting, b -> applyFilters());
        gridBuilder.add(liveThreadsBox).leftGap(Dimens.scaled(0.75d));
        finishedThreadsBox.setSelected(finishedThreadsSetting.get());
        CheckBoxBinder.bindCheckBoxWithCallback(finishedThreadsBox, finishedThreadsSetting, b -> applyFilters());
        gridBuilder.add(finishedThreadsBox).leftGap(Dimens.scaled(0.25d));
        internalThreadsBox.setSelected(internalThreadsSetting.get());
        CheckBoxBinder.bindCheckBoxWithCallback(internalThreadsBox, internalThreadsSetting, b -> applyFilters());
        gridBuilder.add(internalThreadsBox).leftGap(Dimens.scaled(0.25d));
        idleStatesBox.setSelected(idleStatesSetting.get());
        CheckBoxBinder.bindCheckBoxWithCallback(idleStatesBox, idleStatesSetting, b -> applyFilters());
        gridBuilder.add(idleStatesBox).leftGap(Dimens.scaled(0.25d));
        gridBuilder.layoutInto(collapsiblePanel);
        content.getButtonBar().addPanel(collapsiblePanel);
    }

    /**
     * Two-column grid: a "Filter" caption row, then a label with a wide field for the thread
     * pattern, then the same for the method pattern. The label marks each field as its target.
     */
    private void addFilterRow() {
        TextFieldTheme base = Theme.borderBaseTheme;
        CollapsiblePanel collapsiblePanel = new CollapsiblePanel();
        collapsiblePanel.setBorder(BorderFactory.createEmptyBorder(Dimens.scaled(1.5d), base.padding.left, 0,
                base.padding.right));
        GridBuilder gridBuilder = new GridBuilder(2);
        gridBuilder.addRow(SwingUtils.createCaptionLabel("Filter"))
                .bottomGap(Dimens.scaled(0.5d));
        gridBuilder.add(ComponentUtils.createLabelFor("by thread{r}", threadFilterField.getMatcherField()))
                .rightGap(Dimens.BASE_FONT.value)
                .bottomGap(Dimens.scaled(0.25d));
        gridBuilder.addWide(threadFilterField).bottomGap(Dimens.scaled(0.25d));
        // Each emission of the thread field's match stream recomputes every filter, not only the
        // thread-name part.
        threadFilterField.getMatchObservable().subscribe(optional -> applyFilters());
        gridBuilder.add(ComponentUtils.createLabelFor("by method{e}", methodFilterField.getMatcherField()))
                .rightGap(Dimens.BASE_FONT.value);
        gridBuilder.addWide(methodFilterField);
        methodFilterField.getMatchObservable().subscribe(optional -> applyFilters());
        gridBuilder.layoutInto(collapsiblePanel);
        content.getButtonBar().addPanel(collapsiblePanel);
    }

    @NotNull
    public ThreadHotSpotsView getThreadList() {
        ThreadHotSpotsView threadHotSpotsView = threadList;
        if (threadHotSpotsView == null) throw new IllegalStateException("Method must not return null");
        return threadHotSpotsView;
    }

    /**
     * Builds two filters from the current settings. The thread predicate starts from
     * MathUtils.alwaysFalse() and is widened with "or": live threads (end time 0) and finished
     * threads (non-zero end). It is then narrowed with "and" by the internal-thread and
     * name-pattern checks. For example, with live on, finished off and internal off, only threads
     * whose getEndMs() is 0 and whose name SystemThreads does not flag pass the name filter. With
     * both live and finished off, the result rests on alwaysFalse alone.
     */
    public void applyFilters() {
        Predicate<ThreadRecord> predicate = MathUtils.alwaysFalse();
        if (liveThreadsSetting.get()) {
            predicate = predicate.or(thread -> thread.getEndMs() == 0L);
        }
        if (finishedThreadsSetting.get()) {
            predicate = predicate.or(thread -> thread.getEndMs() != 0L);
        }
        if (!internalThreadsSetting.get()) {
            predicate = predicate.and(thread -> !SystemThreads.isSystemThread(thread.getName()));
        }
        Matcher matcher = threadFilterField.getCurrentMatcher();
        if (matcher != null) {
            // The single Matcher is reset to each thread name. find accepts a match anywhere in
            // the name, not only a match of the whole name.
            predicate = predicate.and(thread -> matcher.reset(thread.getName()).find());
        }
        // The row filter judges single state rows of a thread rather than whole threads. With idle
        // states turned off, rows whose state is idle are dropped.
        RowFilter rowFilter = RowFilter.ALL;
        if (!idleStatesSetting.get()) {
            rowFilter = rowFilter.and((threadContext, rowNumber) -> !threadContext.getState(rowNumber).isIdle());
        }
        Matcher methodMatcher = methodFilterField.getCurrentMatcher();
        if (methodMatcher != null) {
            // The MethodMarker is built asynchronously from the database state at the moment of
            // this call, once per applyFilters. Every row test calls join, so the first test waits
            // for the build and later tests reuse its result. If the build fails, join rethrows
            // the failure as a CompletionException. Later changes to the state need another
            // applyFilters call.
            CompletableFuture<MethodMarker> future = CompletableFuture.supplyAsync(() -> new MethodMarker(context.getState().getState(), methodMatcher));
            rowFilter = rowFilter.and((threadContext, rowNumber) -> future.join().accept(threadContext.getState(rowNumber).getCallStack().getFrame()));
        }
        // Both filters reach the presenter together in one call.
        controller.configure(predicate, rowFilter);
        // The thread matcher is also passed to the list as its search matcher, and it may be null.
        threadList.setSearchMatcher(threadFilterField.getCurrentMatcher());
    }
}
