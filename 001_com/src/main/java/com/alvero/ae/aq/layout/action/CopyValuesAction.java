/*
 * Copies to the clipboard the values of every plot at the time under the context menu's click
 * location, one formatted value per line, largest first. prepare computes the same text to decide
 * whether the action is enabled and shows it as the description. perform computes the text again
 * and copies it.
 */
package com.alvero.ae.aq.layout.action;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ae.statistics.TimelineUtils;
import com.alvero.ae.aq.chart.Plot;
import com.alvero.ae.aq.chart.RecordSource;
import com.alvero.ae.aq.chart.TimelineCanvas;
import com.alvero.ae.aq.chart.TimelinePanel;

import java.util.ArrayList;

import static com.alvero.annotations.Preconditions2.requireNonNull;
import static com.alvero.support.Utils.compareLong;
import static com.alvero.ui.SwingUtils2.copyToClipboard;

public final class CopyValuesAction extends AppAction {
  @NotNull private final TimelinePanel<?> source;

  public CopyValuesAction(@NotNull TimelinePanel<?> source) {
    this.source = source;
    setName("Copy Values");
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    String text = valuesText(context);
    setEnabled(text != null);
    setDescription(text);
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    copyToClipboard(requireNonNull(valuesText(context)));
  }

  private @Nullable2 String valuesText(@NotNull ActionContext context) {
    int x = context.require(MenuKeys.location).x;
    long millis = source.getScale().xToMillis(x);
    RecordSource timeline = source.getTimeline();
    // With a dominating curve, the first record at or after the time is used; otherwise the
    // closest record is used. An index of -1 means no record matched.
    int index = source.hasDominatingCurve() ?
      TimelineUtils.findCeilingIndex(timeline, millis) :
      TimelineUtils.findNearestIndex(timeline, millis);
    if (index == -1) return null;
    TimelineCanvas canvas = source.getCanvas();
    StringBuilder sb = new StringBuilder();
    // Sorts a copy so the panel's own list keeps its order; the negated comparison puts the
    // highest value first.
    ArrayList<Plot> curves = new ArrayList<>(source.getCurves());
    curves.sort((a1, a2) -> -compareLong(a1.valueAt(index), a2.valueAt(index)));
    for (Plot c : curves) {
      sb.append(canvas.formatValue(c, index));
      sb.append("\n");
    }
    // The builder is empty only when there are no curves.
    return sb.isEmpty() ? null : sb.toString();
  }
}
