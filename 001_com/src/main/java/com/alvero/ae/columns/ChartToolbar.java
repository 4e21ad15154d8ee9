/*
 * Lays out a single tool strip of actions that drive a SamplesController and a SelectionPanel:
 * zoom in, zoom out, show empty charts, smoothing and autoscroll. Each toggle action's prepare
 * sets its pressed state from the current controller or panel flag, and its perform flips that
 * flag. The zoom actions instead compute a new visible window and hand it to the controller.
 */
package com.alvero.ae.columns;

import com.alvero.annotations.NotNull;
import com.alvero.ui.IconSet;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ToolStrip;
import com.alvero.ae.chart.Range;
import com.alvero.ae.chart.RangeUtils;
import com.alvero.ae.chart.Interval;
import com.alvero.ae.chart.Selection;
import com.alvero.ae.chart.SelectionMode;
import com.alvero.ae.chart.SamplesController;
import com.alvero.ui.context.ActionContext;

import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JPanel;

public final class ChartToolbar<SampleType> extends JPanel {

  public ChartToolbar(
      @NotNull SamplesController<?, SampleType> sampleSource,
      @NotNull IconSet icons,
      @NotNull SelectionPanel selection) {
    super(new GridBagLayout());
    this.sampleSource = sampleSource;
    this.selection = selection;

    ToolStrip toolStrip =
        new ToolStrip(
            new ActionGroup(
                new ZoomAction(true, icons.zoomInIcon),
                new ZoomAction(false, icons.zoomOutIcon),
                new EmptyChartsAction(icons),
                new SmoothingAction(icons),
                new AutoscrollAction(icons)),
            1);

    add(toolStrip);
  }

  private final class ZoomAction extends AppAction {

    public ZoomAction(boolean isIn, @NotNull Icon icon) {
      zoomIn = isIn;
      setName(isIn ? "Zoom in" : "Zoom out");
      setSmallIcon(icon);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      // Both zoom directions scale the visible window around its midpoint, by 1/2 to zoom in and
      // by 2 to zoom out, then clamp it to the full time range; a window from 1000 to 3000 has
      // centre 2000.
      Selection selection = sampleSource.getWindow();
      Range range = sampleSource.getRange();
      Interval time = range.getFullRange();
      Interval window = range.getVisibleRange();
      double center = (window.getMax() + window.getMin()) / 2;
      double lengthDelta = 2.0;
      Interval proposedWindow = window.scaleAround(zoomIn ? 1 / lengthDelta : lengthDelta, center);

      Interval window2 = RangeUtils.clampRange(time, proposedWindow);
      // Zooming in stops once the visible window gets too short.
      if (zoomIn && window2.getLength() < 10000d) return;

      // The length check runs on the clamped window, and a rejected zoom in returns before this
      // point, leaving the window as it was; otherwise the current selection mode is kept and only
      // the interval changes.
      Selection selection2 = new Selection(selection.getMode(), window2);
      sampleSource.setWindow(selection2);
    }

    private final boolean zoomIn;
  }

  private final class SmoothingAction extends AppAction {

    public SmoothingAction(@NotNull IconSet icons) {
      setName("Smooth out short-term fluctuations");
      setSmallIcon(icons.smoothIcon);
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      // The pressed state mirrors isNormalized, the same flag that perform toggles.
      setPressed(sampleSource.isNormalized());
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      sampleSource.setNormalized(!sampleSource.isNormalized());
    }
  }

  private final class AutoscrollAction extends AppAction {

    public AutoscrollAction(@NotNull IconSet icons) {
      setName("Autoscroll");
      setSmallIcon(icons.autoscrollIcon);
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      setPressed(sampleSource.getAutoScaleEnabled());
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      // The flag this action flips is the controller's auto-scale flag, which prepare also shows
      // as the pressed state.
      boolean target = !sampleSource.getAutoScaleEnabled();
      sampleSource.setAutoScaleEnabled(target);

      // A custom window is replaced by one of the same length when autoscroll turns on.
      Selection current = sampleSource.getWindow();
      if (target && current.getMode() == SelectionMode.CUSTOM) {
        // Only the length carries over: a custom window from 2000 to 7000 becomes
        // Selection.ofLength(5000), built from the length alone.
        Selection next =
            Selection.ofLength(current.getInterval().getLengthLong());

        sampleSource.setWindow(next);
      }
    }
  }

  private final class EmptyChartsAction extends AppAction {

    public EmptyChartsAction(@NotNull IconSet icons) {
      setName("Show empty charts");
      setSmallIcon(icons.showEmptyIcon);
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      // Shows and flips the SelectionPanel's showAll flag, which decides whether its tree filters
      // rows.
      setPressed(selection.getShowAll());
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      selection.setShowAll(!selection.getShowAll());
    }
  }

  /**
   * Shared by the zoom, smoothing and autoscroll actions, which all read and write this
   * controller.
   */
  private final @NotNull SamplesController<?, SampleType> sampleSource;
  private final @NotNull SelectionPanel selection;
}
