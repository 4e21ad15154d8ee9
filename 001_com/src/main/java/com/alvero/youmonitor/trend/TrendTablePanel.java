/*
 * Builds a chart view with one x position per build in a build list, plotting either one trend or
 * each trend of a composite as its own line row. The trend spec must be set before buildView is
 * called. On each call, buildView reconfigures a single shared timeline builder with a menu, a
 * ruler and a unit, then builds a new view. Each row gets its values by evaluating the trend's
 * function on the metrics of the build at that position. The context menu offers an open-build
 * action only when an open handler has been set.
 */
package com.alvero.youmonitor.trend;

import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ak.allocation.TimeRuler;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.al.timeline.MeasureUnit;
import com.alvero.ak.al.timeline.TimeSpan;
import com.alvero.ui.allocation.chart.ChartColumn;
import com.alvero.ui.allocation.chart.ChartMode;
import com.alvero.ui.allocation.chart.DataSource;
import com.alvero.ui.allocation.chart.RowRef;
import com.alvero.chart.TimelineBuilder;
import com.alvero.ui.allocation.chart.TimelineView;
import com.alvero.ui.render.ValueLabelRenderer;
import com.alvero.ui.render.ValueRenderer;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.Dimens;
import com.alvero.ae.chart.LineStyle;
import com.alvero.ui.ReportBuilder;
import com.alvero.util2.Checks;
import com.alvero.youmonitor.build.metrics.FailedTestCountMetric;
import com.alvero.youmonitor.build.Build;
import com.alvero.youmonitor.data.BuildDetails;
import com.alvero.youmonitor.data.BuildList;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TrendTablePanel {
  @NotNull private final BuildList buildList;
  /**
   * Created once in the constructor and reused; configureTable rewrites its menu, ruler and unit
   * before each build, so a view reflects the panel settings at the moment it was built.
   */
  @NotNull private final TimelineBuilder<Build> table;
  @Nullable private Function<Build, BuildDetails> openHandler;
  @Nullable private Trend trendSpec;
  private boolean hideChart = false;

  public TrendTablePanel(@NotNull BuildList buildList, @NotNull DataSource<Build> dataSource) {
    this.buildList = buildList;
    table = createTable(buildList, dataSource);
  }

  @NotNull
  public final TimelineView<Build> buildView() {
    // Checks.fail is the guard when no trend spec has been set.
    if (trendSpec == null) {
      Checks.fail();
    }

    TimelineView<Build> view;
    if (trendSpec instanceof CompositeTrend) {
      view = buildRows((CompositeTrend) trendSpec);
    } else {
      view = buildSingleRow(trendSpec);
    }
    // Applied after build, because the header belongs to the view that was just built.
    if (hideChart) {
      view.getHeader().setLevels(3);
    }

    return view;
  }

  public final void setOpenHandler(@NotNull Function<Build, BuildDetails> openHandler) {
    this.openHandler = openHandler;
  }

  @NotNull
  public final TrendTablePanel setTrendSpec(@NotNull Trend trend) {
    trendSpec = trend;
    return this;
  }

  public final void setHideChart(boolean hideChart) {
    this.hideChart = hideChart;
  }

  @NotNull
  private TimelineView<Build> buildSingleRow(@NotNull Trend trend) {
    configureTable();
    TimelineView<Build> view = table.build();
    view.setRows(Collections.singletonList(createChartColumn(trend)));
    // The width is 200, and the height comes from Dimens.scale(3.3); the composite case uses this
    // same size whatever the number of rows.
    Dimension prefSize = new Dimension(200, Dimens.scale(3.3));
    view.setPreferredSize(prefSize);
    return view;
  }

  @NotNull
  private TimelineView<Build> buildRows(@NotNull CompositeTrend trend) {
    configureTable();
    TimelineView<Build> view = table.build();
    // Rows appear in the order getTrends returns them.
    ArrayList<Trend> trends = trend.getTrends();
    List<ChartColumn<Build>> rows = new ArrayList<>(trends.size());
    for (Trend metric : trends) {
      rows.add(createChartColumn(metric));
    }
    view.setRows(rows);
    Dimension prefSize = new Dimension(200, Dimens.scale(3.3));
    view.setPreferredSize(prefSize);
    return view;
  }

  private void configureTable() {
    if (trendSpec == null) {
      Checks.fail();
    }
    if (openHandler != null) {
      table.setMenuFactory(view -> {
        ActionGroup group = new ActionGroup();
        group.add(new MenuAction() {
          // rowIndex is set in beforeAction and read in performAction, so the action depends on
          // beforeAction running first for the same menu.
          int rowIndex = -1;

          @Override
          public void beforeAction(@NotNull ActionContext ctx) {
            // A row reference takes priority; without one, the build whose start time matches the
            // start of the timeline span is used.
            RowRef row = view.getRowRef();
            rowIndex = -1;
            if (row != null) {
              rowIndex = row.index;
            } else {
              TimeSpan span = view.getTimeline().getSpan();
              if (span != null) {
                rowIndex = buildList.indexOf(span.startTime);
              }
            }
            // The upper bound is exclusive, so only an index of an existing build enables the
            // action. The label is one-based: index 4 shows "Open Build #5".
            if (rowIndex >= 0 && rowIndex < buildList.getBuildCount()) {
              setText("Open Build #" + (rowIndex + 1));
              setEnabled(true);
            } else {
              setText("Open Build");
              setEnabled(false);
            }
          }

          @Override
          public void performAction(@NotNull ActionContext ctx) {
            // The action is enabled only when beforeAction found an index inside the list.
            Build build = buildList.getBuild(rowIndex);
            openHandler.apply(build);
          }
        });
        return group;
      });
    } else {
      table.setMenuFactory(view -> new ActionGroup());
    }
    if (hideChart) {
      // Clearing the ruler factory means the built view has no ruler.
      table.setRuler((TimelineBuilder.RendererFactory) null);
    } else {
      table.setRuler(view -> {
        TimeRuler ruler = new TimeRuler(view.getScale());
        ruler.setSelection(view.getTimeline());
        // Ruler labels show build numbers instead of times
        ruler.setLabelFormatter(new TimeRuler.LabelFormatter() {
          // One buffer is kept per formatter and cleared before each label, so the builder is
          // reused across calls.
          @NotNull private final StringBuilder buffer = new StringBuilder();

          @Override
          public @Nullable String format(long start, int number) {
            // A number of 7 gives "#7"; zero or a negative number gives null.
            if (number > 0) {
              StringBuilder buf = buffer;
              buf.setLength(0);
              buf.append('#').append(number);
              return buf.toString();
            }
            return null;
          }
        });
        return ruler;
      });
    }

    // The spec's unit replaces the millisecond default set in createTable.
    table.setUnit(trendSpec.getUnit());
  }

  @NotNull
  private TimelineBuilder<Build> createTable(@NotNull BuildList buildList, @NotNull DataSource<Build> source) {
    // These are base settings; configureTable replaces the unit on every build.
    TimelineBuilder<Build> builder = TimelineBuilder.of(buildList)
        .setUnit(MeasureUnit.MS)
        .setSelectable(false)
        .setDataSource(source);
    List<TimelineBuilder.RendererFactory<ValueRenderer, Object>> renderers = new ArrayList<>();

    renderers.add(timeline -> new ValueLabelRenderer<Build>() {
      @Override
      public void render(@NotNull TimelineView<Build> view, int row, long value, boolean selected,
                         @NotNull ReportBuilder report) {
        // Only the selected row adds the build number and formatted start time, ahead of the
        // default value label.
        if (selected) {
          Build build = view.getModel().getRow(row);
          report.text("Build ").value(build.getNumber());
          report.value("Started: " + ValueFormatter2.formatDateTime(build.getStartTime()));
        }
        super.render(view, row, value, selected, report);
      }
    });
    builder.setRenderers(renderers);
    return builder;
  }

  @NotNull
  private ChartColumn<Build> createChartColumn(@NotNull Trend trend) {
    // Failed test count trends are drawn with the accent line; every other trend uses the default
    // line.
    LineStyle lineStyle = trend instanceof FailedTestCountMetric ? Theme.ACCENT_LINE : Theme.DEFAULT_LINE;
    ChartColumn<Build> column = new ChartColumn<Build>(ChartMode.ABSOLUTE_LINE, lineStyle, trend.getShortTitle()) {
      @Override
      public long valueAt(int row) {
        // rowMap turns a view row into a build index, and a negative index is rejected with
        // Checks.fail. The value is recomputed from that build's metrics on each call.
        int build = rowMap.toRow(row);
        if (build < 0) {
          Checks.fail();
        }
        return buildList.getBuild(build).getMetrics().evaluate(trend.getFunction());
      }
    };
    column.setLineWidth(3.0F);
    return column;
  }
}
