/*
 * A toolbar row for a counter chart: toggle buttons for hiding empty counters, smoothing samples
 * and autoscrolling, three fixed time-window presets, and a status label showing the uptime and
 * clock time of the latest chart point. Each toggle action reads the current state from the chart
 * model or counter tree in beforeAction to set its pressed look, and flips that state in
 * performAction. The status label is fed by a subscription that exists only while the panel is in
 * a displayed hierarchy: addNotify creates it and removeNotify disposes it. Point updates are
 * throttled and delivered on the Swing event thread before the label is rebuilt.
 */
package com.alvero.ak.counters;

import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.ActionToolbar;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.GridBuilder;
import com.alvero.chart.ChartModel;
import com.alvero.chart.RangeMode;
import com.alvero.chart.RangeSelection;
import com.alvero.chart.SampleCursor;
import com.alvero.rx.Disposables;
import com.alvero.rx.EdtScheduler;
import com.alvero.ui.Dimens;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.IconSet;
import com.alvero.ui.StateLabel;
import com.alvero.ui.Style;
import com.alvero.ui.icon.ImageSet;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.DateUtils;

import io.reactivex.rxjava3.disposables.Disposable;

import java.awt.GridBagLayout;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChartOptionsPanel<SampleType> extends JPanel {
  @NotNull
  private final ChartModel<?, SampleType> sampleSource;

  @NotNull
  private final CounterTreePanel counterTree;

  @NotNull
  private final StateLabel statusBar = new StateLabel();

  /**
   * Null until the first addNotify; replaced by a new subscription on each later addNotify.
   */
  @Nullable
  private Disposable subscription;

  public ChartOptionsPanel(@NotNull ChartModel<?, SampleType> sampleSource,
                           @NotNull IconSet icons,
                           @NotNull CounterTreePanel counterTree) {
    super(new GridBagLayout());

    this.sampleSource = sampleSource;
    this.counterTree = counterTree;

    GridBuilder builder = new GridBuilder(10);

    // The blank separators split the toolbar into four groups: the empty-chart filter, smoothing,
    // the window presets and autoscroll.
    ActionGroup actionGroup = new ActionGroup(
      new HideEmptyAction(icons),
      ActionGroup.BLANK_SEPARATOR,
      new SmoothAction(icons),
      ActionGroup.BLANK_SEPARATOR,
      new IntervalAction(RangeSelection.last(Duration.ofMinutes(15).toMillis()),
        "Show last 15 minutes", icons.tele15mIcon),
      new IntervalAction(RangeSelection.last(Duration.ofMinutes(30).toMillis()),
        "Show last 30 minutes", icons.tele30mIcon),
      new IntervalAction(RangeSelection.all(), "Show all", icons.teleMaxIcon),
      ActionGroup.BLANK_SEPARATOR,
      new AutoscrollAction(icons));

    ActionToolbar actionToolbar = new ActionToolbar(actionGroup, SwingConstants.HORIZONTAL);
    actionToolbar.updateItems();
    builder.add(actionToolbar);

    // The filler takes the space between the toolbar and the status label added after it.
    builder.addFiller();
    builder.add(statusBar);

    builder.layoutInto(this);

    // Set after layout; this changes only the label's font, not its place in the grid.
    statusBar.setFont(FontDerivation.getAltFont());
  }

  private final class HideEmptyAction extends MenuAction {
    public HideEmptyAction(@NotNull IconSet icons) {
      super();
      setText("Hide empty charts");
      setSmallIcon(icons.filterIcon);
    }

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
      // Synced before each action so the button shows the tree's current state even if it was
      // changed elsewhere.
      setPressed(counterTree.isEmptyHidden());
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      counterTree.setEmptyHidden(!counterTree.isEmptyHidden());
    }
  }

  private final class AutoscrollAction extends MenuAction {
    public AutoscrollAction(@NotNull IconSet icons) {
      super();
      setText("Autoscroll");
      setSmallIcon(icons.teleStickyIcon);
    }

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
      setPressed(sampleSource.isAutoScale());
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      // Autoscroll is backed by the model's auto-scale flag, so this button and any other
      // auto-scale control share one state.
      boolean newState = !sampleSource.isAutoScale();
      sampleSource.setAutoScale(newState);

      RangeSelection selection = sampleSource.getTimeWindow();
      // Turning autoscroll on while a custom range is shown keeps its length but anchors it to the
      // latest data: a custom 10-minute range becomes "last 10 minutes". Turning it off leaves the
      // window unchanged.
      if (newState && selection.getMode() == RangeMode.CUSTOM) {
        sampleSource.setTimeWindow(RangeSelection.last(selection.getRange().getLength()));
      }
    }
  }

  /**
   * A preset button with no pressed state; clicking it always replaces the model's time window
   * with the fixed selection.
   */
  private final class IntervalAction extends MenuAction {
    @NotNull
    private final RangeSelection interval;

    public IntervalAction(@NotNull RangeSelection interval, @NotNull String name, @NotNull ImageSet icon) {
      super();
      this.interval = interval;

      setText(name);
      setSmallIcon(icon);
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      sampleSource.setTimeWindow(interval);
    }
  }

  private final class SmoothAction extends MenuAction {
    public SmoothAction(@NotNull IconSet icons) {
      super();
      setText("Smooth out short-term fluctuations");
      setSmallIcon(icons.teleSmoothIcon);
    }

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
      setPressed(sampleSource.isAlignSamples());
    }

    @Override
    public void performAction(@NotNull ActionContext actionContext) {
      sampleSource.setAlignSamples(!sampleSource.isAlignSamples());
    }
  }

  @Override
  public void addNotify() {
    super.addNotify();

    // throttleLatest emits at most once per 100 ms and keeps the newest point, so a burst of
    // points causes at most one label rebuild per interval; observeOn moves that rebuild onto the
    // Swing thread.
    subscription = sampleSource.getPointObservable()
      .throttleLatest(100L, TimeUnit.MILLISECONDS)
      .observeOn(EdtScheduler.getInstance())
      .subscribe(this::updateStatus);
  }

  @Override
  public void removeNotify() {
    // Disposed before the component leaves the hierarchy so no further status updates reach a
    // removed panel.
    Disposables.disposeQuietly(subscription);
    super.removeNotify();
  }

  private void updateStatus(@NotNull Optional<SampleCursor<SampleType>> cursorOpt) {
    SampleCursor<SampleType> cursor = cursorOpt.orElse(null);

    // The label is always cleared first, so an empty cursor leaves it blank instead of showing
    // stale times.
    statusBar.reset();

    if (cursor != null) {
      statusBar
        .append("Uptime: ", Style.MUTED_TEXT)
        .append(DateUtils.formatDuration(cursor.getUptimeTs()), Style.MUTED_TEXT)
        .appendGap(Dimens.SCALED_DOUBLE_BASE)
        .append("Clock: ", Style.MUTED_TEXT)
        .append(DateUtils.dateTimeFormat.format(cursor.getAbsTs()), Style.MUTED_TEXT);
    }

    statusBar.refresh();
  }
}
