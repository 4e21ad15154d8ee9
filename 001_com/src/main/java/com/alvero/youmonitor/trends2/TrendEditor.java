/*
 * Builds Swing timeline charts that plot one or more trend series across the builds held by a
 * TrendDataSource. The constructor creates a single ChartBuilder once, with the data source, the
 * shared TimelineSynchronizer and a label painter for the focused build, and every createChart
 * call reuses it. A trend spec must be set through setTrendSpec or setTrend before createChart,
 * and the open-build handler and compact flag are read each time a chart is configured.
 * createChart draws a multi-series chart for a CompositeTrend and a single series otherwise. Each
 * series gets its values by fetching the build at a position and evaluating the trend's function
 * on that build's event tree.
 */
package com.alvero.youmonitor.trends2;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.DpiScale;
import com.alvero.ui.DualColor;
import com.alvero.ui.RowPanel;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.statistics.TimelineRuler;
import com.alvero.ae.aq.chart.ChartBuilder;
import com.alvero.ae.aq.chart.Plot;
import com.alvero.ae.aq.chart.PlotStyle;
import com.alvero.ae.aq.chart.RegionTracker;
import com.alvero.ae.aq.chart.TimelinePanel;
import com.alvero.ae.aq.chart.TimelineSynchronizer;
import com.alvero.ui.telemetry.chart.labels.LabelPainter;
import com.alvero.ui.telemetry.chart.labels.TextLabelPainter;
import com.alvero.ae.aq.timeline.TimeInterval;
import com.alvero.ae.aq.timeline.Unit;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.panels.ReportContext;
import com.alvero.youmonitor.panels.TrendDataSource;
import com.alvero.youmonitor.metrics.build.FailedTestCountMetric;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Function;

import javax.swing.JComponent;

public final class TrendEditor
{
	/**
	 * Used both to fetch builds for each series and to turn a selection time into a build index
	 * for the toolbar action.
	 */
	@NotNull
	private final TrendDataSource buildStore;
	/**
	 * Shared across charts; configureChart rewrites its toolbar, header and mode before each panel
	 * is created.
	 */
	@NotNull
	private final ChartBuilder<BuildInfo> chartFactory;
	/**
	 * When null, charts get an empty toolbar instead of the Open Build action.
	 */
	@Nullable2
	private Function<BuildInfo, ReportContext> openBuildHandler;
	/**
	 * Must be set before createChart, and its unit becomes the chart mode.
	 */
	@Nullable2
	private ReportItem trendSpec;
	/**
	 * Compact charts drop the ruler header and get axis detail level 3.
	 */
	private boolean compact = false;

	public TrendEditor(@NotNull TrendDataSource buildStore, @NotNull TimelineSynchronizer<BuildInfo> synchronizer)
	{
		if (buildStore == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (synchronizer == null) throw new IllegalArgumentException("Parameter 2 must not be null");

		this.buildStore = buildStore;
		this.chartFactory = createBaseChart(buildStore, synchronizer);
	}

	@NotNull
	public final TimelinePanel<BuildInfo> createChart()
	{
		// Fails if no spec has been set yet.
		Preconditions2.requireNonNull(trendSpec);

		TimelinePanel p;
		// A CompositeTrend becomes one panel with a series for each member trend.
		if (trendSpec instanceof CompositeTrend)
		{
			final CompositeTrend group = (CompositeTrend) trendSpec;
			p = createGroupChart(group);
		}
		else
			p = createSingleChart(trendSpec);

		// Detail level is set on the finished panel's axis controller rather than through the
		// shared builder.
		if (compact)
			p.getAxisController().setLevelOfDetail(3);

		if (p == null) throw new IllegalStateException("Method must not return null");
		return p;
	}

	public final void setOpenBuildHandler(@NotNull Function<BuildInfo, ReportContext> openBuildHandler)
	{
		if (openBuildHandler == null) throw new IllegalArgumentException("Parameter 1 must not be null");

		this.openBuildHandler = openBuildHandler;
	}

	@NotNull
	public final TrendEditor setTrendSpec(@NotNull ReportItem trendSpec)
	{
		if (trendSpec == null) throw new IllegalArgumentException("Parameter 1 must not be null");

		// Only stored here. Charts already created keep their old spec, and the new one applies
		// from the next createChart.
		this.trendSpec = trendSpec;

		if (this == null) throw new IllegalStateException("Method must not return null");
		return this;
	}

	public final void setTrend(@NotNull ReportItem trendSpec)
	{
		// Same effect as setTrendSpec, without the chaining return value.
		setTrendSpec(trendSpec);
	}

	public final void setCompact(boolean compact)
	{
		// Read when a chart is configured and created, so it affects only charts made afterwards.
		this.compact = compact;
	}

	@NotNull
	private TimelinePanel<BuildInfo> createSingleChart(@NotNull final ReportItem config)
	{
		if (config == null) throw new IllegalArgumentException("Parameter 1 must not be null");

		// chartFactory is shared by every chart this editor creates, so toolbar, header and mode
		// must be reset before each createPanel. Otherwise settings from the previous call would
		// carry over.
		configureChart();

		final TimelinePanel panel = chartFactory.createPanel();
		panel.setCurves(Collections.singletonList(createSeries(config)));
		panel.setPreferredSize(new Dimension(200, DpiScale.scaleToCellWidth(3.3)));

		if (panel == null) throw new IllegalStateException("Method must not return null");
		return panel;
	}

	@NotNull
	private TimelinePanel<BuildInfo> createGroupChart(@NotNull final CompositeTrend group)
	{
		if (group == null) throw new IllegalArgumentException("Parameter 1 must not be null");

		configureChart();

		final TimelinePanel panel = chartFactory.createPanel();
		// Series appear on the chart in the same order as the group's member trends.
		final ArrayList<ReportItem> configs = group.getTrends();

		final ArrayList curves = new ArrayList(configs.size());

		for (final ReportItem config : configs)
			curves.add(createSeries(config));

		panel.setCurves(curves);
		panel.setPreferredSize(new Dimension(200, DpiScale.scaleToCellWidth(3.3)));

		if (panel == null) throw new IllegalStateException("Method must not return null");
		return panel;
	}

	private void configureChart()
	{
		Preconditions2.requireNonNull(trendSpec);

		// The toolbar factory receives each new panel p, so the action below reads that panel's
		// hover and selection.
		if (openBuildHandler != null)
		{
			chartFactory.setToolbarFactory(p -> {
				final ActionGroup actions = new ActionGroup();

				actions.add(new AppAction()
				{
					// Chosen in prepare and read in perform; -1 means no build.
					int buildIndex = -1;

					@Override
					public void prepare(@NotNull final ActionContext context)
					{
						if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");

						// Hover takes precedence: the hovered point's index is used when there is
						// one, otherwise the build at the selection's start time.
						final RegionTracker hitInfo = p.getHitInfo();

						buildIndex = -1;

						if (hitInfo != null)
							buildIndex = hitInfo.index;
						else
						{
							final TimeInterval selectedRange = p.getSelectionModel().getSelection();
							if (selectedRange != null)
								buildIndex = buildStore.timeToIndex(selectedRange.start);
						}

						// The label is 1-based, so index 4 shows "Open Build #5". Any index below
						// zero or past getLastIndex disables the action.
						final boolean valid = buildIndex >= 0 && buildIndex <= buildStore.getLastIndex();
						setName(valid ? "Open Build #" + (buildIndex + 1) : "Open Build");
						setEnabled(valid);
					}

					@Override
					public void perform(@NotNull final ActionContext context)
					{
						if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");

						// Uses the index prepare chose; prepare disables the action when that
						// index is out of range.
						final BuildInfo build = buildStore.getSample(buildIndex);
						openBuildHandler.apply(build);
					}
				});

				return actions;
			});
		}
		else
			chartFactory.setToolbarFactory(p -> new ActionGroup());

		// A null factory leaves compact charts without the ruler header.
		if (compact)
			chartFactory.setHeaderFactory((ChartBuilder.ComponentFactory<JComponent, BuildInfo>) null);
		else
		{
			chartFactory.setHeaderFactory(p -> {
				// The ruler shares the panel's scale and follows its selection range.
				final TimelineRuler panel = new TimelineRuler(p.getScale());
				panel.setPrimaryRange(p.getSelectionModel());

				panel.setLabelFormatter(new TimelineRuler.LabelFormatter()
				{
					@NotNull
					private final StringBuilder buffer = new StringBuilder();

					@Override
					@Nullable2
					public String formatLabel(final long time, final int index)
					{
						// Builds are labelled "#n" from their index, so index 7 gives "#7", while
						// index 0 and below get no label.
						if (index > 0)
						{
							// One buffer is reused for every label, and toString copies its text,
							// so clearing it on the next call does not affect labels already
							// returned.
							final StringBuilder buffer = this.buffer;
							buffer.setLength(0);
							buffer.append('#').append(index);
							return buffer.toString();
						}
						return null;
					}
				});

				return panel;
			});
		}

		// Mode follows the spec's unit, replacing the Unit.MS set when the builder was created.
		chartFactory.setMode(trendSpec.getUnit());
	}

	@NotNull
	private ChartBuilder<BuildInfo> createBaseChart(@NotNull TrendDataSource buildStore, @NotNull TimelineSynchronizer<BuildInfo> synchronizer)
	{
		if (buildStore == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (synchronizer == null) throw new IllegalArgumentException("Parameter 2 must not be null");

		// Starts with the header hidden and millisecond mode; configureChart overrides the mode
		// for each chart.
		final ChartBuilder<BuildInfo> chartFactory = ChartBuilder.create(buildStore).setMode(Unit.MS).setHeaderShown(false).setModel(synchronizer);

		final ArrayList<ChartBuilder.ComponentFactory<LabelPainter, Object>> seriesFactories = new ArrayList<>();

		seriesFactories.add((ChartBuilder.ComponentFactory<LabelPainter, Object>) panel -> new TextLabelPainter<BuildInfo>()
		{
			@Override
			public void drawLabels(@NotNull final TimelinePanel<BuildInfo> panel, final int recordIndex, final long time, final boolean current, @NotNull final RowPanel panel2)
			{
				if (panel == null) throw new IllegalArgumentException("Parameter 1 must not be null");
				if (panel2 == null) throw new IllegalArgumentException("Parameter 5 must not be null");

				// Only the focused point gets the build name and start time; other points get just
				// the default labels from super.
				if (current)
				{
					final BuildInfo buildInfo = panel.getTimeline().getRecord(recordIndex);
					panel2.addTextLines("Build ").addTextLinesAndBreak(buildInfo.getRootName());
					panel2.addTextLinesAndBreak("Started: " + TimeLabels.formatLongDateTime(buildInfo.getStartTime()));
				}

				super.drawLabels(panel, recordIndex, time, current, panel2);
			}
		});

		chartFactory.setSeriesFactories(seriesFactories);

		if (chartFactory == null) throw new IllegalStateException("Method must not return null");
		return chartFactory;
	}

	@NotNull
	private Plot<BuildInfo> createSeries(@NotNull final ReportItem config)
	{
		if (config == null) throw new IllegalArgumentException("Parameter 1 must not be null");

		// Failed-test counts use the error colour so they stand out from other trend lines.
		final DualColor color = config instanceof FailedTestCountMetric ? ThemeColors.ERROR_LINE : ThemeColors.TREND_LINE;

		final Plot plot = new Plot<BuildInfo>(PlotStyle.ABSOLUTE_LINE, color, config.getDescription())
		{

			@Override
			public long valueAt(final int pos)
			{
				// Turns the chart position into a build index through the plot's source, so a
				// negative index fails here instead of reaching getSample.
				final int i = Preconditions2.requireNonNegative(source.toIndex(pos));

				final BuildInfo buildInfo = buildStore.getSample(i);
				// Each value is the spec's function evaluated on that build's event tree, taken as
				// a long.
				return buildInfo.getEventTree().getTrend(config.getFunction()).longValue();
			}
		};
		// Applies to every series, whether the chart is single or grouped.
		plot.setLineWidth(3.0F);

		if (plot == null) throw new IllegalStateException("Method must not return null");
		return plot;
	}

}
