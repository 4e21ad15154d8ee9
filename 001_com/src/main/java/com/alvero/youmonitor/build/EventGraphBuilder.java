/*
 * Draws timeline charts of one metric column from a build's per-host aggregate samples, optionally
 * focused on one selected event. The constructor picks a sample store and wraps it in a single
 * shared GraphBuilder; if no store is found the builder stays null and createThreadGraph returns
 * null. The scale, menu flag and build color must be set before createThreadGraph to affect a
 * chart. The two handlers are read only when a context-menu item fires. Each chart's menu maps the
 * mouse position back to the nearest earlier build event and passes that event to a handler.
 */
package com.alvero.youmonitor.build;

import com.alvero.graph.SampleStore;
import com.alvero.ui.Dimens;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.ThemeAwareColor;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.allocation.TimelineUtils;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.allocation.ValueRadioItem;
import com.alvero.ak.chart.GraphBuilder;
import com.alvero.ak.chart.PlotStyle;
import com.alvero.ak.chart.RateSeries;
import com.alvero.ak.chart.Series;
import com.alvero.ak.chart.TimelineController;
import com.alvero.ak.chart.TimelineView;
import com.alvero.ui.render.ValueLabelRenderer;
import com.alvero.ui.render.ValueRenderer;
import com.alvero.ak.al.timeline.MeasureUnit;
import com.alvero.ak.al.timeline.TimeScalePreset;
import com.alvero.ak.al.timeline.TimeSource;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.events.RunEvent;
import com.alvero.youmonitor.events.SystemInfo;
import com.alvero.youmonitor.index.Build;
import com.alvero.youmonitor.timeseries.Column;
import com.alvero.youmonitor.timeseries.ReportEntry;
import com.alvero.youmonitor.timeseries.Sample;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EventGraphBuilder {
  @NotNull
  private final Build profile;
  @Nullable
  private final MeasurableRecord selectedEvent;
  /**
   * Null until setScale is called, so the constructor passes null to setLegend; createThreadGraph
   * passes the current value again before each build.
   */
  @Nullable
  private TimeScalePreset scale;
  /**
   * When true, createThreadGraph adds the scale and time-source radio items to each new view's
   * menu.
   */
  private boolean menuEnabled = true;
  @Nullable
  private Consumer<MeasurableRecord> selectHandler;
  @Nullable
  private Consumer<MeasurableRecord> buildHandler;
  @NotNull
  private final ThemeAwareColor selectedColor = Theme.tealPair;
  @NotNull
  private ThemeAwareColor buildColor = Theme.coralPair;
  /**
   * One builder is reused, so each createThreadGraph call overwrites its filter name, plugins,
   * menu factory, scale mode and legend before building the next view.
   */
  @Nullable
  public final GraphBuilder<Sample> graph;

  public EventGraphBuilder(@NotNull Build profile, @Nullable MeasurableRecord selectedEvent) {
    this.profile = profile;
    this.selectedEvent = selectedEvent;
    final SampleStore<Sample> records = findProfileSource();
    graph = records != null ? GraphBuilder.create2(records).setHeaderFactory(new TimelineController(records)).setLegend(scale).setEnabled(false) : null;
  }

  /**
   * With a selected event, only that event's host is used: it returns null if the process is
   * unknown or the host has no aggregate. Without one, it returns the first host in getThreads
   * order that has an aggregate.
   */
  private SampleStore<Sample> findProfileSource() {
    if (selectedEvent != null) {
      final RunEvent p = profile.getProcess(selectedEvent.getLogId());
      return p != null ? profile.getAggregate(p.system.hostId) : null;
    }
    for (final SystemInfo t : profile.getThreads()) {
      final ReportEntry m = profile.getAggregate(t.hostId);
      if (m != null) {
        return m;
      }
    }
    return null;
  }

  /**
   * Appends two titled groups to the view's action group: one radio item per preset in
   * TimeScalePreset.SCALES, then uptime and clock-time choices. The view must already have an
   * action group, or the assertion fails.
   */
  private static void addViewMenuItems(@NotNull TimelineView<Sample> view) {
    final ActionGroup viewMenu = view.getTheme();
    if (viewMenu == null)
      Checks.assertionFailed();
    final SampleStore<Sample> records = view.getRecords();
    viewMenu.addTitledSeparator("Scale Graphs to");
    for (TimeScalePreset TIMELINE_SCALE : TimeScalePreset.SCALES) {
      viewMenu.add(new ChoiceRadioButton(records, TIMELINE_SCALE));
    }
    viewMenu.addTitledSeparator("Show Time as");
    viewMenu.add(new ValueRadioItem(records, TimeSource.UPTIME, "Uptime"));
    viewMenu.add(new ValueRadioItem(records, TimeSource.CLOCK_TIME, "Clock"));
  }

  public void setScale(@Nullable TimeScalePreset scale) {
    this.scale = scale;
  }

  public void setMenuEnabled(boolean menuEnabled) {
    this.menuEnabled = menuEnabled;
  }

  public void setSelectHandler(@NotNull Consumer<MeasurableRecord> selectHandler) {
    this.selectHandler = selectHandler;
  }

  public void setBuildHandler(@NotNull Consumer<MeasurableRecord> buildHandler) {
    this.buildHandler = buildHandler;
  }

  public void setBuildColor(@NotNull ThemeAwareColor buildColor) {
    this.buildColor = buildColor;
  }

  /**
   * Returns null when there is no builder, when the selected event's process or host aggregate is
   * missing, or when no host has a column named seriesName. With a selected event the chart holds
   * up to two curves, and the process curve appears only if its metrics contain the column.
   * Without one it holds one curve per host that has the column.
   */
  @Nullable
  public TimelineView<Sample> createThreadGraph(@NotNull String seriesName) {
    if (graph == null) {
      return null;
    }
    final Build profile = this.profile;
    final ArrayList<Series<Sample>> curves = new ArrayList<Series<Sample>>();
    final int time;
    final Column buildSeries;
    if (selectedEvent != null) {
      final RunEvent p = profile.getProcess(selectedEvent.getLogId());
      if (p == null)
        return null;
      // Passed to every curve; CPU columns divide by it so usage is relative to all of the host's
      // cores.
      final int cpuCount = p.system.getCpuCount();
      final ReportEntry pm = profile.getMetrics(selectedEvent);
      if (pm != null) {
        final Column processSeries = pm.findColumn(seriesName);
        if (processSeries != null) {
          curves.add(createSeries(processSeries, pm, cpuCount, "Selected process", selectedColor, 3));
        }
      }
      final ReportEntry bm = profile.getAggregate(p.system.hostId);
      if (bm == null) {
        return null;
      }
      final Column buildSeries_ = bm.findColumn(seriesName);
      if (buildSeries_ == null) {
        return null;
      }
      buildSeries = buildSeries_;

      final Series<Sample> cs = createSeries(buildSeries_, bm, cpuCount, "All build processes on " + p.system.getHostName(), buildColor, 3);
      // Replaces the stroke, keeping the width already set, with a dash pattern of 1.5 drawn and
      // 3.0 blank, butt caps and miter joins.
      cs.setStroke(new BasicStroke(cs.getLineWidth(), 0, 0, 10, new float[]{1.5f, 3.0f}, 0));
      curves.add(cs);

      // Sample index of the event's start in the host aggregate, used at the end to scroll the
      // view there.
      time = bm.toIndex(selectedEvent.getStartTime());
    } else {
      ReportEntry base = null;
      for (SystemInfo t : profile.getThreads()) {
        final ReportEntry m = profile.getAggregate(t.hostId);
        if (m == null) continue;

        final Column s = m.findColumn(seriesName);
        if (s == null) continue;

        // When several hosts qualify, the last one found supplies the column for the filter name
        // and the scale unit.
        base = m;
        curves.add(createSeries(s, m, t.getCpuCount(), t.getHostName(), buildColor, 3));
      }
      if (base == null) {
        return null;
      }
      final Column buildSeries_ = base.findColumn(seriesName);
      if (buildSeries_ == null)
        Checks.assertionFailed();
      buildSeries = buildSeries_;
      // Never used as an index, because scrolling happens only when there is a selected event.
      time = -1;
    }
    final List<GraphBuilder.Factory2<ValueRenderer, Object>> render = new ArrayList<GraphBuilder.Factory2<ValueRenderer, Object>>();
    // Tooltip renderer that, when showTime is set, adds a Time line with the timestamp formatted
    // in milliseconds before the default content.
    render.add(
        data -> new ValueLabelRenderer<Sample>() {
          @Override
          public void render(@NotNull TimelineView<Sample> v, int row, long timestamp, boolean showTime, @NotNull ReportBuilder b) {
            if (showTime) {
              ValueFormatter2.formatDuration(timestamp, v.getZoomModel().getTimeAxis().getTimeSource());
              b.addLines("Time: ");
              b.addTextLine(ValueFormatter2.formatByKind(timestamp, MeasureUnit.MS));
            }
            super.render(v, row, timestamp, showTime, b);
          }
        }
    );
    graph.setFilterName(buildSeries.name);
    graph.setPluginFactories(render);
    graph.setMenuFactory(
        timeline -> {
          final ActionGroup actions = new ActionGroup();
          actions.addTitledSeparator("View Nearest Event in");
          actions.add(new BuildTimelineAction(timeline));
          actions.add(new BuildEventsAction(timeline));
          return actions;
        }
    );
    graph.setScaleMode(buildSeries.getUnit());
    graph.setLegend(scale);
    final TimelineView<Sample> view = graph.build();
    if (menuEnabled) {
      addViewMenuItems(view);
    }
    view.setPreferredSize(new Dimension(200, Dimens.scaled(8)));
    view.setCurves(curves);
    if (selectedEvent != null) {
      final TimelineController records = graph.getDataSet();
      if (records == null) {
        Checks.assertionFailed();
      }
      // Scrolls the view to the selected event's start index computed above.
      TimelineUtils.showTimeAt(records.getModel(), view, time);
    }
    return view;
  }

  /**
   * CPU columns get a RateSeries whose points come from computeDelta on a current and a past
   * value; other columns plot the raw sample value. Example: current 3000, past 1000 and cpuCount
   * 4 give 100 * 3000 / 4 / 1000 = 75. With cpuCount 1 the same values give 300, which is capped
   * to 100.
   */
  @NotNull
  private Series<Sample> createSeries(@NotNull final Column processSeries, @NotNull final ReportEntry pm, final int cpuCount, @NotNull String name, @NotNull Color color, float thickness) {
    final Series<Sample> $;
    if (processSeries.isCpu()) {
      $ = new RateSeries<Sample>(new ProcessLineSeries(pm, processSeries, PlotStyle.ABSOLUTE_LINE, color, name)) {
        // CPU usage as a percentage of all cores, capped at 100
        @Override
        protected long computeDelta(long current, long past) {
          return Math.min(100, MathUtils.round(100.0 * current / cpuCount / past));
        }
      };
    } else {
      $ = new Series<Sample>(PlotStyle.ABSOLUTE_LINE, color, name) {
        @Override
        public long getValueAt(int index) {
          // The view index is first mapped to a record index through the data source, then the
          // column's slot is read from that sample.
          final int records = this.dataSource.getRecordIndex(index);
          return pm.getSample(records).getValue(processSeries.index);
        }
      };
    }
    $.setLineWidth(thickness);
    return $;
  }

  /**
   * Reads one column per sample; it is the inner series wrapped by RateSeries for CPU columns.
   */
  private static class ProcessLineSeries extends Series<Sample> {
    @NotNull
    private final ReportEntry metrics;
    @NotNull
    private final Column metricSeries;

    public ProcessLineSeries(@NotNull ReportEntry pm, @NotNull Column processSeries, @NotNull PlotStyle proportion, @NotNull Color color, @NotNull String name) {
      super(proportion, color, name);
      this.metrics = pm;
      this.metricSeries = processSeries;
    }

    @Override
    public long getValueAt(int index) {
      final int records = this.dataSource.getRecordIndex(index);
      return metrics.getSample(records).getValue(metricSeries.index);
    }
  }

  /**
   * Passes the event under the mouse to the select handler; nothing happens when no event
   * qualifies or no handler is set.
   */
  private final class BuildTimelineAction extends MenuAction {
    @NotNull
    private final TimelineView<Sample> point;

    public BuildTimelineAction(@NotNull final TimelineView<Sample> point) {
      this.point = point;
      setText("Build Timeline");
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      final MeasurableRecord event = findEventAt(point, context);
      if (event == null) return;
      if (selectHandler != null) {
        selectHandler.accept(event);
      }
    }
  }

  /**
   * Same lookup as BuildTimelineAction, but passes the event to the build handler.
   */
  private final class BuildEventsAction extends MenuAction {
    @NotNull
    private final TimelineView<Sample> point;

    public BuildEventsAction(@NotNull final TimelineView<Sample> point) {
      this.point = point;
      setText("Build Events");
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      final MeasurableRecord event = findEventAt(point, context);
      if (event == null) return;
      if (buildHandler != null) {
        buildHandler.accept(event);
      }
    }
  }

  // the latest event that started at or before the time under the mouse
  @Nullable
  private MeasurableRecord findEventAt(@NotNull TimelineView<Sample> view, @NotNull ActionContext context) {
    // The zoom model turns the mouse x into a time offset, which is added to the store's start
    // time so it can be compared with event start times.
    final int x = context.require(PropertyKeys.mousePoint).x;
    final long millis = view.getZoomModel().xToTime(x);
    long min = Long.MAX_VALUE;
    MeasurableRecord $ = null;
    final long ms = view.getRecords().getStartTime() + millis;
    for (MeasurableRecord event : profile.getEvents()) {
      long delta = ms - event.getStartTime();
      // Events that start later are skipped, and on equal distance the one earlier in getEvents
      // order is kept. Example: mouse time 5000 and starts 1000, 4000 and 6000 give distances
      // 4000, 1000 and -1000, so the event at 4000 wins. The result is null when every event
      // starts later.
      if (delta < 0 || delta >= min) continue;
      min = delta;
      $ = event;
    }
    return $;
  }
}
