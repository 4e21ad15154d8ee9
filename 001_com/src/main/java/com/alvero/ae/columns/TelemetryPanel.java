/*
 * Builds the telemetry view as a split panel. The top half holds a chart toolbar, a separator and
 * a scrollable list of charts for the counters selected in a tree. The bottom half is a
 * TraceHintPanel fed by stateSubject, which merges the chart's visible range and the current
 * session into one ThreadViewBuilder. Each session from the source stream is handled on the event
 * thread: it reloads the model and tree, republishes state, and starts sample attachment through
 * TaskExecutor, with pendingRefresh tracking that load. The whole view sits inside a
 * LoadingStatusPanel driven by the telemetry mode and by whether the session holds usable samples.
 */
package com.alvero.ae.columns;

import com.alvero.statistics.ActionDispatcher;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.chart.Interval;
import com.alvero.ae.chart.SamplesController;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.counter.AxisFactory;
import com.alvero.ae.counter.ClearSelectionAction;
import com.alvero.ae.scroll.TitledScrollPane;
import com.alvero.ae.timeline.ThreadViewBuilder;
import com.alvero.ae.tree.SelectionTracker;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.rx.EventQueueScheduler;
import com.alvero.rx.ObservableUtils;
import com.alvero.rx.ObservableValue;
import com.alvero.snapshot.CounterTable;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadProfilingTable;
import com.alvero.support.Strings;
import com.alvero.support.Utils;
import com.alvero.ag.concurrent.TaskExecutor;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.DataStatePresenter;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.LoadingStatusPanel;
import com.alvero.ui.MessageItem;
import com.alvero.ui.ModeStateTracker;
import com.alvero.ui.SplitPanel;
import com.alvero.ui.TabPanel;
import com.alvero.ui.TraceHintPanel;
import com.alvero.ui.VerticalSeparator;
import com.alvero.protocol.generated.CounterDefinitionRecordProto;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.protocol.generated.TelemetryMode;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

import java.awt.BorderLayout;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;

/**
 * A panel that displays telemetry data and metrics for a profiling session.
 * Provides a split view with a chart area and an information panel.
 */
public final class TelemetryPanel extends JPanel
{
	public static final @NotNull String TITLE = "Telemetry";

	/**
	 * Creates a telemetry panel for the given snapshot.
	 */
	public static @NotNull TelemetryPanel create(@NotNull ServiceComponent component, @NotNull Database database, boolean visibleToolbar)
	{
		// The lambda receives the session stream that the constructor takes as source.
		return ObservableUtils.createFromSource(database, it ->
		{
			return new TelemetryPanel(component, database, it, visibleToolbar);
		});
	}

	public TelemetryPanel(@NotNull ServiceComponent component, @NotNull Database database,
                          @NotNull Observable<ProfilingSession> source, boolean visibleToolbar)
	{
		super(new BorderLayout());

		ActionDispatcher.registerComponentType(this);
		ActionContexts.addItem(this, new MessageItem(ActionResources.telemetry, TITLE));

		model = new CounterTree(component, source);

		split.setProportion(0.64);

		// Order matters here: SelectionPanel needs the model, and createWindow reads the
		// resolver's summary panel, so the resolver must be assigned first.
		resolver = new SelectionPanel(model);
		window = createWindow();
		window.getTabBar().setVisible(visibleToolbar);

		SamplesController controller = model.getSamplesController();
		ObservableValue<Interval> range = controller.getVisibleRange();
		ChartToolbar toolbar = new ChartToolbar(controller, component.getIconSet(), resolver);

		graphView = new ListPanel(resolver.getSelectedCounters(), controller.getWidthChanges());

		JPanel scrollable = graphView;

		// Only when the toolbar is visible is the chart list wrapped in a JLayer with ChartLayerUI
		// inside a BorderLayout panel; otherwise the list is scrolled directly.
		if(visibleToolbar)
		{
			JLayer layer = new JLayer(graphView);
			layer.setUI(new ChartLayerUI(graphView));

			JPanel wrapper = new JPanel(new BorderLayout());
			wrapper.add(layer);

			scrollable = wrapper;
		}

		TitledScrollPane scrollPane = new TitledScrollPane(scrollable);
        scrollPane.labelVisible = true;

		// Cells are added in order: the toolbar anchored north with quarter-cell insets on every
		// side, a separator that fills vertically, and the scroll pane taking the remaining space.
		GridBuilder cells = new GridBuilder(Integer.MAX_VALUE);
		cells
			.addComponent(toolbar)
				.span(1)
				.setAnchor(Anchor.NORTH)
				.insetTop(DpiScale.scaleToCellWidth(0.25))
				.insetRight(DpiScale.scaleToCellWidth(0.25))
				.insetBottom(DpiScale.scaleToCellWidth(0.25))
				.insetLeft(DpiScale.scaleToCellWidth(0.25));

		cells
			.addComponent(VerticalSeparator.create().withColor(ThemeColors.gridColor))
				.span(1)
				.setFill(Fill.VERTICAL);

		cells
			.addFilled(scrollPane);

		split.setFirstComponent(cells.createPanel());
		// Each visible-range change republishes a copy of the current state with only the view
		// range replaced, so the hint panel below follows the chart.
		range.subscribe((Consumer<Interval>) it -> stateSubject.onNext(currentState().copy().setViewRange(it)));

		TraceHintPanel old = new TraceHintPanel(component, database, false);

		split.setSecondComponent(old);
		old.bindState(stateSubject);

		// Both a refresh in the hint panel and the Escape key reset the visible range to an empty
		// interval, which then reaches the hint panel through the range subscription above.
		Runnable callback = () -> range.set(Interval.empty());
		old.addRefreshListener(callback);
		ClearSelectionAction.installEscapeKey(split, callback);

		// Scroll the chart to the counter selected in the tree
		new SelectionTracker<>(resolver.getTreeView())
		{
			@Override
			protected void onItemSelected(@Nullable Item node)
			{
				// The tree node may have no visible chart, and in that case the list is not
				// scrolled.
				CounterNode n = resolver.findVisibleNode(node);

				if(n != null)
				{
					graphView.scrollToItem(n);
				}
			}
		};

		// Adding this to subscriptions lets removeNotify dispose of it together with the rest.
		subscriptions.add(source.observeOn(EventQueueScheduler.getInstance()).subscribe(this::onSnapshot));
		// Telemetry counts as active for any profile mode other than TELEMETRY_MODE_OFF.
		telemetryMode = ModeStateTracker.createFromProfile(database, ProfilingModeTableProto::getTelemetryMode,
			it -> it != TelemetryMode.TELEMETRY_MODE_OFF);
		// Data counts as present only if some counter table has more than one sample, so sessions
		// with zero or one sample per table report no data.
		activeState = DataStatePresenter.create(telemetryMode, source, it ->
		{
			for(CounterTable table : it.getContext().getCounterTables())
			{
				if(table.getSampleCount() > 1)
				{
					return true;
				}
			}
			return false;
		});

		add(LoadingStatusPanel.create(activeState, window), BorderLayout.CENTER);
		window.getTabPainter().bindMode(telemetryMode.getActive());
	}

	private @NotNull ThreadViewBuilder currentState()
	{
		// The subject is created with a default value, so getValue has a state to copy even before
		// any snapshot arrives.
		return Preconditions2.requireNonNull(stateSubject.getValue());
	}

	public @NotNull SelectionPanel getResolver()
	{
		return resolver;
	}

	public @NotNull CompletableFuture<?> getPendingRefresh()
	{
		// This is the future of the latest snapshot load. It is replaced on each snapshot, so a
		// future fetched earlier tracks only that earlier load.
		return pendingRefresh;
	}

	private @NotNull TabPanel createWindow()
	{
		TabPanel window = new TabPanel();
		window.getTabPainter().setTitle(TITLE);

		JComponent summary = resolver.getSummaryPanel();
		window.getTabBar().setSummary(summary);
		window.getButtonCache().setPanel(split);

		return window;
	}

	/**
	 * Sets a filter to control which telemetry metrics are shown.
	 */
	public @NotNull TelemetryPanel filter(@NotNull Predicate<CounterDefinitionRecordProto> filter)
	{
		model.setFilter(filter);

		return this;
	}

	/**
	 * Enables or disables auto-refresh of the chart data.
	 */
	public void setAutoRefresh(boolean enable)
	{
		model.setRefreshing(enable);
	}

	@Guarded
	private void onSnapshot(@NotNull ProfilingSession snapshot)
	{

		Preconditions2.assertOnEventThread();

		// The future is stored before loading begins, so getPendingRefresh returns it from this
		// point on. It is then handed to attach, which runs through TaskExecutor.executeOnce off
		// this thread.
		CompletableFuture<Void> future = new CompletableFuture<>();
		pendingRefresh = future;
		// The snapshot must be loaded before the tree reload and updateTitle, because both read
		// from the model.
		model.loadSnapshot(snapshot);
		resolver.getTreeView().reload();
		stateSubject.onNext(currentState().copy().setSnapshot(snapshot));
		TaskExecutor.executeOnce(() ->
		{
			model.getSamplesController().attach(snapshot, future);
		});
		updateTitle();

	}

	private void updateTitle()
	{

		// The tab subtitle shows the sample table's metric name, with "metric" as the default.
		String context = Strings.orDefault(model.getSnapshot().getSampleTable().getMetricName(), "metric");
		window.getTabPainter().setSubtitle(context);

	}

	@Override
	public void removeNotify()
	{
		// The trackers and subscriptions are never recreated, so once the panel has been removed
		// it stays detached.
		ObservableUtils.disposeQuietly(subscriptions);
		telemetryMode.dispose();
		activeState.dispose();
		super.removeNotify();
	}

	/**
	 * Scrolls to the given timestamp and selects it in the chart.
	 */
	public void selectTimestamp(long timestamp)
	{
		ThreadProfilingTable threads = model.getSnapshot().getTimeline();
		// A negative index means no nearby point was found, and the range is then left unchanged.
		int index = AxisFactory.findNearestIndex(threads, timestamp);

		if(index >= 0)
		{
			long uptimeTs = threads.getUptimeTsAt(index);
			// Setting an instant range also updates the hint panel, through the range subscription
			// in the constructor.
			model.getSamplesController().getVisibleRange().set(Interval.ofInstant(uptimeTs));
		}
	}

	private final @NotNull CounterTree model;
	private final @NotNull SplitPanel split = new SplitPanel(SplitPanel.SplitOrientation.TOP_AND_BOTTOM);
	private final @NotNull ModeStateTracker<TelemetryMode> telemetryMode;
	private final @NotNull DataStatePresenter activeState;
	private final @NotNull TabPanel window;
	/**
	 * Starting from a completed future means callers don't wait before the first snapshot arrives.
	 */
	private CompletableFuture<?> pendingRefresh = CompletableFuture.completedFuture(null);

	private final @Nullable CompositeDisposable subscriptions = new CompositeDisposable();
	private final @NotNull SelectionPanel resolver;
	private final @NotNull ListPanel graphView;
	/**
	 * The default state uses the default session and a thread filter that accepts every thread.
	 */
	private final @NotNull BehaviorSubject<ThreadViewBuilder> stateSubject = BehaviorSubject.createDefault(
		ThreadViewBuilder.create()
			.setSnapshot(ProfilingSession.getDefault())
			.setThreadFilter(Utils.alwaysTrue()));
}
