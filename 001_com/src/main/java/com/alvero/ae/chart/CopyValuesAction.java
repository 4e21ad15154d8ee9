/*
 * Builds a context-menu action that copies the chart's values at the clicked x position to the
 * clipboard. prepare builds the text to decide whether the action is enabled and shows it as the
 * description. perform builds it again from the same menu location and copies it.
 */
package com.alvero.ae.chart;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.chart.format.ValueFormatter;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.counter.Axis;
import com.alvero.ae.counter.AxisFactory;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.Strings;
import com.alvero.ui.SwingUtils2;

public final class CopyValuesAction<SampleType> extends AppAction {
  private final @NotNull SampleView<SampleType> model;

  public CopyValuesAction(@NotNull SampleView<SampleType> model) {
    this.model = model;
    setName("Copy Values");
  }

  @Override public void prepare(@NotNull ActionContext ctx) {
    String message = buildCopyText(ctx);
    setEnabled(message != null);
    setDescription(message);
  }

  @Override public void perform(@NotNull ActionContext ctx) {
    // requireNonNull relies on prepare having enabled the action only when the text was non-null
    // for this context.
    SwingUtils2.copyToClipboard(Preconditions2.requireNonNull(buildCopyText(ctx)));
  }

  /**
   * Converts the menu's pixel x through the chart's x scale to a long and snaps it to the nearest
   * axis index. It then writes one "name: formatted value" line per series, plus the series label
   * when one is non-empty. Returns null when nothing was appended, as with no series, which is
   * what disables the action in prepare.
   */
  private @Nullable String buildCopyText(@NotNull ActionContext ctx) {
    int x = ctx.require(MenuKeys.location).x;
    long xIndexLong = model.getChart().getXScale().longValueAt(x);
    ChartConfig<SampleType> chartConfig = model.getModel();
    Axis<SampleType> ctt = chartConfig.getAxis();
    int xIndex = AxisFactory.findNearestIndex(ctt, xIndexLong);
    StringBuilder sb = new StringBuilder();
    ValueFormatter formatter = model.getFormatter();
    for (SeriesBuilder<SampleType> series : chartConfig.getSeries()) {
      double y = series.getValueFunction().get(ctt, xIndex);
      Strings.appendLine(sb, series.getName() + ": " + formatter.format(y), "\n");
      LabelProvider<SampleType> lp = series.getLabelProvider();
      if (lp != null) {
        String label = lp.get(ctt, xIndex);
        if (!Strings.isNullOrEmpty(label)) {
          Strings.appendLine(sb, label, "\n");
        }
      }
    }
    return sb.isEmpty() ? null : sb.toString();
  }

}
