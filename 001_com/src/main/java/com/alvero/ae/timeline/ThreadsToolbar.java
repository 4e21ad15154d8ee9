/*
 * Builds a one-row toolbar of four actions that drive a HotSpotController: zoom in, zoom out,
 * hot-spot display and autoscroll. The two toggles read controller state in prepare to show their
 * pressed state, and every action changes the controller only through its setters.
 */
package com.alvero.ae.timeline;

import com.alvero.annotations.NotNull;
import com.alvero.ui.IconSet;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ToolStrip;
import com.alvero.ae.chart.Range;
import com.alvero.ae.chart.Interval;
import com.alvero.ae.chart.RangeUtils;
import com.alvero.ae.chart.Selection;
import com.alvero.ae.chart.SelectionMode;
import com.alvero.ui.context.ActionContext;

import javax.swing.Icon;
import javax.swing.JComponent;

public final class ThreadsToolbar {

  @NotNull
  private final HotSpotController hotSpots;
  @NotNull
  private final ToolStrip toolbar;

  public ThreadsToolbar(@NotNull HotSpotController hotSpots, @NotNull IconSet icons) {
    this.hotSpots = hotSpots;
    this.toolbar = new ToolStrip(new ActionGroup(
       new ZoomAction(true, icons.zoomInIcon),
       new ZoomAction(false, icons.zoomOutIcon),
       new ShowHotSpotsAction(icons.hotSpotsIcon),
       new AutoscrollAction(icons)
    ), 1);
  }

  @NotNull
  public JComponent getToolbar() {
    return toolbar;
  }

  private final class ZoomAction extends AppAction {

    private final boolean zoomIn;

    public ZoomAction(boolean zoomIn, @NotNull Icon icon) {
      this.zoomIn = zoomIn;
      setName(zoomIn ? "Zoom in" : "Zoom out");
      setSmallIcon(icon);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      Selection selection = hotSpots.getRange();
      Range visibleRange = hotSpots.getVisibleRange();
      Interval lowerHalf = visibleRange.getLower();
      Interval upperHalf = visibleRange.getUpper();
      // Zooming is centred on the middle of the shown window, so that point stays in place.
      double mid = (upperHalf.getMax() + upperHalf.getMin()) / 2.0;
      // Factor .5 is used for zoom in and 2 for zoom out, about the midpoint; the result is then
      // clamped into the outer bound.
      Interval range = upperHalf.scaleAround(zoomIn ? .5 : 2, mid);
      range = RangeUtils.clampRange(lowerHalf, range);
      // Zoom-in stops when the window would fall below 10,000, the same floor the controller
      // applies to ruler selections; zoom-out has no floor.
      if (zoomIn && range.getLength() < 10_000) {
        return;
      }
      // The selection mode is kept and only the interval changes; setRange may still turn it into
      // a trailing selection under autoscroll.
      Selection newVisibleThreads = new Selection(selection.getMode(), range);
      hotSpots.setRange(newVisibleThreads);
    }
  }

  private final class ShowHotSpotsAction extends AppAction {

    public ShowHotSpotsAction(@NotNull Icon icon) {
      setName("Show hot spots");
      setSmallIcon(icon);
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      hotSpots.setHotSpots(!hotSpots.isHotSpots());
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      setPressed(hotSpots.isHotSpots());
    }
  }

  private final class AutoscrollAction extends AppAction {

    public AutoscrollAction(@NotNull IconSet icons) {
      setName("Autoscroll");
      setSmallIcon(icons.teleStickyIcon);
    }

    @Override
    public void prepare(@NotNull ActionContext context) {
      setPressed(hotSpots.isAutoscroll());
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      boolean autoscroll = !hotSpots.isAutoscroll();
      hotSpots.setAutoscroll(autoscroll);
      Selection selection = hotSpots.getRange();
      // Turning autoscroll on with a custom selection replaces it by a trailing selection of the
      // same length, so the window jumps to the newest data; turning it off leaves the selection
      // as it is.
      if (autoscroll && selection.getMode() == SelectionMode.CUSTOM) {
        hotSpots.setRange(Selection.lastOf(selection.getRange().getLengthLong()));
      }
    }
  }
}
