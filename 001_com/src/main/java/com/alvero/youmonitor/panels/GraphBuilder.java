/*
 * Builds time-series chart panels of host metrics for a build, either focused on one selected
 * event or covering every host. The constructor picks a stats table and prepares one shared
 * ChartBuilder. Each createGraph call then collects line plots for a metric name, configures
 * labels, toolbar and unit on that builder, and builds a TimelinePanel. Setters store the scale,
 * menu flag, colour and listeners that later calls and toolbar actions read. Toolbar actions map a
 * clicked point to the latest event started at or before it and pass that event to a listener.
 */
package com.alvero.youmonitor.panels;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.RecordTable;
import com.alvero.support.Utils;
import com.alvero.ui.DpiScale;
import com.alvero.ui.DualColor;
import com.alvero.ui.RowPanel;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.statistics.RadioChoice;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.statistics.TimelineUtils;
import com.alvero.ae.aq.chart.Plot;
import com.alvero.ae.aq.chart.ChartBuilder;
import com.alvero.ae.aq.chart.DerivedSeries;
import com.alvero.ae.aq.chart.PlotStyle;
import com.alvero.ae.aq.chart.TimelinePanel;
import com.alvero.ae.aq.chart.TimelineSynchronizer;
import com.alvero.ui.telemetry.chart.labels.LabelPainter;
import com.alvero.ui.telemetry.chart.labels.TextLabelPainter;
import com.alvero.ae.aq.timeline.ClockMode;
import com.alvero.ae.aq.timeline.TimeScale;
import com.alvero.ae.aq.timeline.Unit;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.chart.Bucket;
import com.alvero.youmonitor.chart.MetricColumn;
import com.alvero.youmonitor.chart.Timeline;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.events.RunEvent;
import com.alvero.youmonitor.events.SystemInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class GraphBuilder {

  private final @NotNull BuildInfo store;
  /**
   * When non-null, charts focus on this event's host and add the event's own line; when null,
   * every host is charted.
   */
  private final @Nullable Event selected;

  private @Nullable TimeScale scale;
  /**
   * When false, createGraph builds panels without the scale and time-display options in their
   * menu.
   */
  private boolean scaleGraphs = true;
  /**
   * Receivers for events picked through the toolbar actions; while one is null, its action does
   * nothing.
   */
  @Nullable private Consumer<Event> timelineListener;
  @Nullable private Consumer<Event> eventListener;
  private final @NotNull DualColor selectedStyle = ThemeColors.DEFAULT_SELECTED;
  private @NotNull DualColor buildStyle = ThemeColors.DEFAULT_BUILD;
  /**
   * Null when findGraphData found no table, in which case createGraph always returns null.
   */
  public final @Nullable ChartBuilder<Bucket> graph;

  public GraphBuilder(final @NotNull BuildInfo store, final @Nullable Event selected) {
    this.store = store;
    this.selected = selected;
    RecordTable<Bucket> graphData = findGraphData();
    graph = graphData != null ? ChartBuilder.create(graphData)
                                            .setModel(new TimelineSynchronizer<>(graphData))
                                            .setSelector(scale)
                                            .setHeaderShown(false)
                                            : null;
  }

  /**
   * With a selected event, it uses the stats of the host that ran the event's process and returns
   * null if the process lookup fails; otherwise it takes the first host, in getThreads order, that
   * has stats.
   */
  private RecordTable<Bucket> findGraphData() {
    if (selected != null) {
      RunEvent run = store.getProcess(selected.getLogId());
      return run != null ? store.getStatsByName(run.system.hostId) : null;
    }
    else {
      for (SystemInfo info : store.getThreads()) {
        final RecordTable<Bucket> graphData = store.getStatsByName(info.hostId);
        if (graphData != null) {
          return graphData;
        }
      }
      return null;
    }
  }

  /**
   * Adds one radio option per TimeScale in ALL to the panel's style group, then the uptime and
   * clock-time choices; requireNonNull fails if the panel has no style group.
   */
  private static void buildMenu(final @NotNull TimelinePanel<Bucket> panel) {
    ActionGroup menu = Preconditions2.requireNonNull(panel.getStyle());
    RecordTable<?> data = panel.getDataSet();
    menu.addNamedSeparator("Scale Graphs to");
    for (TimeScale scale : TimeScale.ALL) {
      menu.add(new OptionRadio(data, scale));
    }
    menu.addNamedSeparator("Show Time as");
    menu.add(new RadioChoice(data, ClockMode.UPTIME, "Uptime"));
    menu.add(new RadioChoice(data, ClockMode.CLOCK_TIME, "Clock"));
  }

  /**
   * Also pushes the scale into the existing builder, so panels built afterwards use it.
   */
  public void setScale(@Nullable TimeScale scale) {
    this.scale = scale;
    if (graph != null) {
      graph.setSelector(scale);
    }
  }

  public void setScaleGraphs(boolean scaleGraphs) {
    this.scaleGraphs = scaleGraphs;
  }

  public void setTimelineListener(final @NotNull Consumer<Event> timelineListener) {
    this.timelineListener = timelineListener;
  }

  public void setEventListener(final @NotNull Consumer<Event> eventListener) {
    this.eventListener = eventListener;
  }

  /**
   * Alias: the listener receives events chosen with the Build Events toolbar action.
   */
  public void setDataProvider(final @NotNull Consumer<Event> listener) { setEventListener(listener); }

  /**
   * Alias: the listener receives events chosen with the Build Timeline toolbar action.
   */
  public void setRangeProvider(final @NotNull Consumer<Event> listener) { setTimelineListener(listener); }

  public void setBuildStyle(final @NotNull DualColor buildStyle) {
    this.buildStyle = buildStyle;
  }

  @Nullable
  public TimelinePanel<Bucket> createChart(final @NotNull String metricName) { return createGraph(metricName); }

  @Nullable
  public TimelinePanel<Bucket> createGraph(final @NotNull String metricName) {
    if (graph == null) {
      return null;
    }
    final BuildInfo store = this.store;

    final int eventIndex;
    final MetricColumn column;
    final List<Plot<Bucket>> curves = new ArrayList<>();

    // Focused case: first the selected process's own series if it has this metric, then a dotted
    // total for its host. A missing process, host stats or host column returns null even when the
    // process line was already made.
    if (selected != null) {
      final RunEvent run = store.getProcess(selected.getLogId());
      if (run == null) {
        return null;
      }

      // The host's core count feeds the CPU percentage of both lines.
      final int cpuCount = run.system.getCpuCount();
      Timeline selectedStats = store.getStats(selected);
      if (selectedStats != null) {
        MetricColumn selectedCol = selectedStats.findColumn(metricName);
        if (selectedCol != null) {
          curves.add(createLine(selectedCol, selectedStats, cpuCount, "Selected process", selectedStyle, 3));
        }
      }

      final Timeline totalStats = store.getStatsByName(run.system.hostId);
      if (totalStats == null) {
        return null;
      }
      column = totalStats.findColumn(metricName);
      if (column == null) {
        return null;
      }
      Plot<Bucket> totalSeries = createLine(column, totalStats, cpuCount, "All build processes on " + run.system.getHostName(), buildStyle, 3);
      // Dash pattern of 1.5 drawn, 3 skipped, so the host total stays distinguishable from the
      // solid selected-process line of the same width.
      totalSeries.setStroke(new BasicStroke(totalSeries.getLineWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{1.5f, 3}, 0));
      curves.add(totalSeries);

      // Position of the selected event's start in the host timeline, used after building to scroll
      // the panel there.
      eventIndex = totalStats.indexOf(selected.getStartTime());
    }
    else {
      // Unfocused case: one line per host that has stats with this metric. foundStats ends up as
      // the last such host, so the value format and unit come from that host's column.
      Timeline foundStats = null;
      for (SystemInfo info : store.getThreads()) {
        final Timeline stats = store.getStatsByName(info.hostId);
        if (stats == null) {
          continue;
        }
        final MetricColumn col = stats.findColumn(metricName);
        if (col == null) {
          continue;
        }
        foundStats = stats;
        curves.add(createLine(col, stats, info.getCpuCount(), info.getHostName(), buildStyle, 3));
      }
      if (foundStats == null) {
        return null;
      }
      // Cannot fail, because findColumn already returned non-null for foundStats inside the loop.
      column = Preconditions2.requireNonNull(foundStats.findColumn(metricName));
      // Never read, since scrolling only happens when an event is selected.
      eventIndex = -1;
    }

    List<ChartBuilder.ComponentFactory<LabelPainter, ?>> labelFactories = new ArrayList<>();
    // When a point is selected, a "Time:" line with the value formatted in milliseconds is added
    // ahead of the default labels.
    labelFactories.add(panel -> new TextLabelPainter<Bucket>() {

      @Override
      public void drawLabels(@NotNull final TimelinePanel<Bucket> panel,
                             final int index,
                             final long value,
                             final boolean selected,
                             final @NotNull RowPanel painter) {
        if (selected) {
          TimeLabels.formatDuration(value, panel.getScale().getOptions().getTimeFormat());
          painter.addTextLines("Time: ");
          painter.addTextLinesAndBreak(TimeLabels.formatValue(value, Unit.MS));
        }
        super.drawLabels(panel, index, value, selected, painter);
      }
    });

    // The builder is shared across calls, so every call sets the format, labels, toolbar and unit
    // again before building; otherwise a panel would inherit settings from the previous metric.
    graph.setValueFormatByName(column.fallbackTitle);
    graph.setLabelFactories(labelFactories);
    // The factory receives each built panel, so its actions resolve clicks against that panel.
    graph.setToolbarFactory(panel -> {
      ActionGroup group = new ActionGroup();
      group.addNamedSeparator("View Nearest Event in");
      group.add(new BuildTimelineAction(panel));
      group.add(new BuildEventsAction(panel));
      return group;
    });

    graph.setMode(column.getUnit());

    TimelinePanel<Bucket> panel = graph.build();
    if (scaleGraphs) {
      buildMenu(panel);
    }
    // Fixed width of 200 with a height scaled for screen density.
    panel.setPreferredSize(new Dimension(200, DpiScale.scaleToCellWidth(8.0)));
    panel.setCurves(curves);

    if (selected != null) {
      // Moves the view so the selected event's start index is visible.
      TimelineUtils.scrollTo(Preconditions2.requireNonNull(graph.getModel()).getModel(), panel, eventIndex);
    }

    return panel;
  }

  /**
   * CPU columns wrap a ProcessLine in a DerivedSeries that turns deltas into a load percentage;
   * other columns plot the raw bucket value. lineWidth is applied in either case.
   */
  private @NotNull Plot<Bucket> createLine(final @NotNull MetricColumn column,
                                                 final @NotNull Timeline stats,
                                                 final int cpuCount,
                                                 final @NotNull String name,
                                                 final @NotNull Color color,
                                                 final float lineWidth) {
    Plot<Bucket> delegate;
    if (column.isCpu()) {
      ProcessLine line = new ProcessLine(stats, column, PlotStyle.ABSOLUTE_LINE, color, name);
      delegate = new DerivedSeries<Bucket>(line) {
        // CPU load in percent of all available cores, capped at 100
        @Override
        protected long weightedDelta(long delta, long milliseconds) {
          // Example: a delta of 3000 over 1000 ms on 4 cores gives 100 * 3000 / 4 / 1000 = 75;
          // with 2 cores it would be 150, which is capped to 100.
          return Math.min(100, Utils.roundToInt(100. * delta / cpuCount / milliseconds));
        }
      };
    }
    else {
      delegate = new Plot<Bucket>(PlotStyle.ABSOLUTE_LINE, color, name) {
        @Override
        public long valueAt(final int record) {
          // Maps the chart record to a timeline row, then reads this column's value from that
          // bucket.
          int index = source.rowOf(record);
          return stats.getBucket(index).getValue(column.index);
        }
      };
    }
    delegate.setLineWidth(lineWidth);
    return delegate;
  }

  /**
   * Raw per-bucket reader for one metric, used as the input series of the CPU percentage line.
   */
  private static class ProcessLine extends Plot<Bucket> {
    private final @NotNull Timeline model;
    private final @NotNull MetricColumn metric;

    public ProcessLine(final @NotNull Timeline model,
                       final @NotNull MetricColumn metric,
                       final @NotNull PlotStyle plotStyle,
                       final @NotNull Color color,
                       final @NotNull String name) {
      super(plotStyle, color, name);
      this.model = model;
      this.metric = metric;
    }

    @Override
    public long valueAt(int record) {
      int index = source.rowOf(record);
      return model.getBucket(index).getValue(metric.index);
    }
  }

  // Finds the latest event that started at or before the clicked point of the graph
  private @Nullable Event findEvent(final @NotNull TimelinePanel<Bucket> panel, final @NotNull ActionContext context) {
    final int x = context.require(MenuKeys.LOCATION).x;
    long time = panel.getScale().timeAt(x);

    // Example: events starting at 100, 250 and 400 with a click time of 300 give deltas 200, 50
    // and -100, so the event at 250 wins. Negative deltas are skipped, and the strict comparison
    // keeps the first of events with equal starts.
    long minimum = Long.MAX_VALUE;
    Event found = null;
    // The scale's time is treated as an offset from the data set's minimum time, so adding that
    // minimum makes it comparable with event start times.
    long longTime = panel.getDataSet().getMinTime() + time;
    for (Event event : store.getEvents()) {
      long delta = longTime - event.getStartTime();
      if (delta < 0 || delta >= minimum) {
        continue;
      }
      minimum = delta;
      found = event;
    }
    return found;
  }

  /**
   * "Build Events" toolbar entry that hands the event nearest the click to eventListener.
   */
  private final class BuildEventsAction extends AppAction {
    @NotNull
    private final TimelinePanel<Bucket> graph;

    public BuildEventsAction(final @NotNull TimelinePanel<Bucket> graph) {
      this.graph = graph;
      setName("Build Events");
    }

    @Override
    public void perform(final @NotNull ActionContext context) {
      Event selector = findEvent(graph, context);
      if (selector != null && eventListener != null) {
        eventListener.accept(selector);
      }
    }
  }

  /**
   * "Build Timeline" toolbar entry that hands the event nearest the click to timelineListener.
   */
  private final class BuildTimelineAction extends AppAction {
    @NotNull
    private final TimelinePanel<Bucket> graph;

    public BuildTimelineAction(final @NotNull TimelinePanel<Bucket> graph) {
      this.graph = graph;
      setName("Build Timeline");
    }

    @Override
    public void perform(final @NotNull ActionContext context) {
      Event selector = findEvent(graph, context);
      if (selector != null && timelineListener != null) {
        timelineListener.accept(selector);
      }
    }
  }
  }
