/*
 * Draws one thread's samples as a horizontal strip and handles hover, tooltips, wheel zoom and
 * pan, and drag selection on it. Each run of consecutive samples in the same state is filled in
 * that state's colour, with pinned samples marked by icons and the hovered sample highlighted on
 * top. Sample data comes from the ThreadRow2 passed to setDataSource, which must be set before any
 * paint or mouse event because it is used without a null check. Time-to-pixel mapping comes from
 * the controller's LinearScale, cached here and dropped at the start of each paint. Mouse events
 * flow through handleMouse, which updates the hover and then the controller's time selection.
 */
package com.alvero.ak.threadfilter;

import com.alvero.chart.LinearScale;
import com.alvero.chart.SliderComponent;
import com.alvero.chart.TimeRange;
import com.alvero.chart.ValueRange;
import com.alvero.ak.ae.format.NanoFormat;
import com.alvero.laf.metal.Theme;
import com.alvero.rx.ValueSubject;
import com.alvero.tree.model.TreeUtil;
import com.alvero.ak.allocation.ThreadState;
import com.alvero.ak.flamegraph.CallNodeRenderer;
import com.alvero.counters.CounterFunctions;
import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipObjectProvider;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.IconSet;
import com.alvero.ui.Painting;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.Row;
import com.alvero.ui.Style;
import com.alvero.ui.WheelUtil;
import com.alvero.util2.Checks;
import com.alvero.util2.DateUtils;
import com.alvero.util2.ThreadAsserts;
import com.alvero.graph.Method;
import com.alvero.graph.ThreadProfilingTable;

import io.reactivex.rxjava3.core.Observable;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SampleTimelinePanel extends JComponent {
  @NotNull private final IconSet icons;
  @NotNull private final ThreadHotSpotsView controller;

  /**
   * Stays null until setDataSource is called.
   */
  private ThreadRow2 dataSource;

  /**
   * Lazily filled from the controller by getTimeScale and cleared in paintComponent, so each paint
   * picks up the controller's current scale.
   */
  @Nullable private LinearScale timeScale;

  /**
   * Pointer position and sample timestamp of the last button-1 press; pressTime is -1 when no
   * press is in progress.
   */
  @Nullable private Point pressPoint;
  private long pressTime = -1;

  /**
   * Hover state, pushed to subscribers of getSelection; it starts empty.
   */
  @NotNull private final ValueSubject<HoverInfo> selection = ValueSubject.of(HoverInfo.none());

  /**
   * Reused for every tooltip and cleared by fillTooltip before each refill, so it is only touched
   * on the EDT.
   */
  @NotNull private final ReportBuilder tooltipContent = new ReportBuilder();

  public SampleTimelinePanel(@NotNull IconSet icons, @NotNull ThreadHotSpotsView controller) {
    super();

    this.icons = icons;
    this.controller = controller;

    Painting.enableTextAntialiasing(this);

    // Enabling these masks lets the processMouse* overrides receive events with no listener
    // registered.
    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    TreeUtil.markPassThrough(this);

    ComponentDecorator.getInstance()
        .installListeners(this)
        .setContentProvider(this, (TooltipObjectProvider) this::getTooltipObject)
        .setInitialDelay(this, 0)
        .setAnchor(this, LabelPosition.TOP);
  }

  public @NotNull Observable<HoverInfo> getSelection() {
    return selection;
  }

  /**
   * Equal values return early, so there is no repaint and no emission. Repainting the union of the
   * old and new bounds erases the previous highlight and draws the new one.
   */
  private void setSelection(@NotNull HoverInfo hover) {
    if (Objects.equals(selection.get(), hover)) {
      return;
    }

    Rectangle oldBounds = selectionBounds(selection.get());
    selection.set(hover);
    repaint(selectionBounds(hover).union(oldBounds));
  }

  public void setDataSource(@NotNull ThreadRow2 dataSource) {
    this.dataSource = dataSource;
  }

  /**
   * Returns null when the pointer is not over a visible sample, so no tooltip is shown.
   */
  private @Nullable Object getTooltipObject(@NotNull MouseEvent e) {
    int s = sampleIndexAt(e.getX());
    if (s < 0) {
      return null;
    }
    fillTooltip(s);
    return tooltipContent;
  }

  private @NotNull LinearScale getTimeScale() {
    if (timeScale != null) {
      return timeScale;
    } else {
      timeScale = createTimeScale();
      return timeScale;
    }
  }

  private @NotNull LinearScale createTimeScale() {
    return controller.getTimeScale();
  }

  /**
   * Builds four lines: the state with its swatch, the frame and signature (or a note that there is
   * no stack), the CPU delta for the sample, and a formatted timestamp.
   */
  private void fillTooltip(int sampleIndex) {
    if (sampleIndex < 0) {
      Checks.fail();
    }
    ThreadAsserts.assertOnEdt();

    tooltipContent.clear();

    ThreadRow2 r = dataSource;

    ThreadRow row = r.getSample(sampleIndex);
    ThreadState state = row.getState2();
    long cpuDelta = r.getCpuDelta(sampleIndex);

    Color color = UIManager.getColor("ToolTip.foreground");
    Style textStyle = new Style(color, Font.PLAIN);

    Row titleRow = Row.create();
    titleRow
        .appendIcon(state.swatch)
        .append(" ")
        .appendText(state.label, textStyle);
    tooltipContent.addComponentLine(titleRow);

    int frameIndex = row.getThreadState().getFrame();
    Row ml = Row.create();
    if (row.isPinned()) {
      ml.appendIcon(icons.hotSpotLargeLabel).append(" ");
    }
    // Only a positive frame index is looked up; 0 or below is shown as no stack.
    if (frameIndex > 0) {
      Method m = r.getProfile().getMethod(frameIndex);
      CallNodeRenderer.appendCallName(ml, r.getProfile(), frameIndex, true);
      ml.append(m.getSignature().toDisplayString());
    } else {
      ml.append("Stack is not available");
    }
    tooltipContent.addComponentLine(ml);

    Row cpuRow = Row.create();
    cpuRow.appendText("CPU usage on sample: ", textStyle);
    cpuRow.appendText(NanoFormat.INSTANCE.formatNanos(cpuDelta), textStyle);
    tooltipContent.addComponentLine(cpuRow);

    Row timeRow = Row.create();
    long timestamp = r.getProfileRecords().getAbsoluteTimestamp(row.getThreadId());
    timeRow.appendText(DateUtils.dateTimeFormat.format(timestamp), textStyle);
    tooltipContent.addComponent(timeRow);
  }

  /**
   * Scans samples in order and returns the first one whose end x reaches x. For ends at 10, 20 and
   * 30 and x = 15, it returns 1. It returns -1 left of the first sample, past the last one, or
   * when the hit sample is not visible.
   */
  private int sampleIndexAt(int x) {
    ThreadRow2 r = dataSource;

    int sampleCount = r.getSampleCount();
    if (sampleCount == 0) {
      return -1;
    }
    int firstFrame = r.getSampleIndex(0);
    int firstStart = frameStartX(firstFrame);
    if (x < firstStart) {
      return -1;
    }
    for (int i = 0; i < sampleCount; i++) {
      int sample = r.getSampleIndex(i);
      int end = frameEndX(sample);
      if (x <= end) {
        return r.getSample(i).isVisible() ? i : -1;
      }
    }
    return -1;
  }

  /**
   * An empty hover yields a rectangle with negative size, which Rectangle.union ignores, so
   * setSelection repaints only the other rectangle.
   */
  private @NotNull Rectangle selectionBounds(@NotNull HoverInfo hover) {
    if (hover.isEmpty()) {
      return new Rectangle(0, 0, -1, -1);
    }

    Theme.GraphTheme graphTheme = Theme.graphTheme;

    int top = graphTheme.negativeInsets.top;
    int y = top - graphTheme.insets.top;
    // For height 40, negative insets 4/4 and insets 2/2: y = 2 and h = 4 + 32 + 2 - 1 - 2 + 1 =
    // 36.
    int h = top + (getHeight() - graphTheme.negativeInsets.top - graphTheme.negativeInsets.bottom)
        + graphTheme.insets.bottom - 1 - y + 1;

    int x = frameStartX(hover.getIndex()) - graphTheme.insets.left;
    int w = frameEndX(hover.getIndex()) + graphTheme.insets.right - x + 1;

    // keep the highlight at least as wide as it is high
    int min = h;
    // For w = 10 and h = 36, x moves left by 13 and w becomes 36, keeping the highlight centred on
    // the sample.
    if (w < min) {
      x -= (min - w) / 2;
      w = min;
    }
    // Growing the box by one pixel on each side leaves room for the outline painted in
    // paintSelection.
    return new Rectangle(x - 1, y - 1, w + 2, h + 2);
  }

  /**
   * The hover index is a profile-record index. indexOfVisible maps it to a sample position, and
   * hidden samples are not drawn.
   */
  private void paintSelection(@NotNull Graphics2D g) {
    HoverInfo hover = selection.get();
    if (hover.isEmpty()) {
      return;
    }

    ThreadRow2 r = dataSource;

    int index = r.indexOfVisible(hover.getIndex());
    if (index < 0) {
      return;
    }

    ThreadRow row = r.getSample(index);
    Rectangle bounds = selectionBounds(hover);

    Object oldAA = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    try {
      // Filling the whole box with the opaque background and then an inset state-coloured box
      // gives a one-pixel outline.
      g.setColor(ComponentUtils.findOpaqueBackground(this));
      g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

      g.setColor(row.getState2().color);
      g.fillRect(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
    } finally {
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAA);
    }

    if (row.isPinned()) {
      Icon icon = icons.hotSpotLargeLabel;
      LinearScale scale = getTimeScale();
      int x = scale.indexAt(r.getSampleTime(index)) - icon.getIconWidth() / 2;
      icon.paintIcon(this, g, x,
          (getHeight() - icon.getIconHeight()) / 2);
    }
  }

  /**
   * Draws small icons at pinned, visible samples when the controller reports highlighting.
   * Stopping once an icon starts past the clip's right edge relies on samples being in time order.
   */
  private void paintMarkers(@NotNull Graphics2D g) {
    if (!controller.isHighlighted()) {
      return;
    }

    ThreadRow2 r = dataSource;
    ArrayList<ThreadRow> rows = r.getSamples();

    int lastX = Integer.MIN_VALUE;

    Icon icon = icons.hotSpotSmallLabel;
    int iconWidth = icon.getIconWidth();
    int halfIconWidth = iconWidth / 2;
    int iconY = (getHeight() - icon.getIconHeight()) / 2;

    Rectangle clip = g.getClipBounds();
    int x0 = clip.x;
    int x1 = x0 + clip.width;

    LinearScale scale = getTimeScale();
    int size = rows.size();
    for (int i = 0; i < size; i++) {
      ThreadRow row = r.getSample(i);
      if (!row.isVisible()) {
        continue;
      }

      if (!row.isPinned()) {
        continue;
      }

      int x = scale.indexAt(r.getSampleTime(i)) - halfIconWidth;
      if (x > x1) {
        break;
      }
      // skip markers that would overlap the previous one
      if (x < lastX) {
        continue;
      }

      // lastX is updated before the left-clip test, so markers just left of the clip still
      // suppress overlapping ones inside it.
      lastX = x + iconWidth + 1;
      if (lastX < x0) {
        continue;
      }

      icon.paintIcon(this, g, x, iconY);
    }
  }

  /**
   * A frame starts halfway between its timestamp and the previous one; the first frame starts at
   * its own timestamp. For timestamps 100 and 200, frame 1 starts at 150.
   */
  private int frameStartX(int frameIndex) {
    ThreadProfilingTable profile = dataSource.getProfileRecords();

    long t = profile.getUptimeTimestamp(frameIndex);
    if (frameIndex > 0) {
      t += profile.getUptimeTimestamp(frameIndex - 1);
      t /= 2;
    }
    return getTimeScale().indexAt(t);
  }

  /**
   * A frame ends halfway to the next timestamp; the last frame ends at its own.
   */
  private int frameEndX(int frameIndex) {
    ThreadProfilingTable profile = dataSource.getProfileRecords();

    long t = profile.getUptimeTimestamp(frameIndex);
    if (frameIndex < profile.getSampleCount() - 1) {
      t += profile.getUptimeTimestamp(frameIndex + 1);
      t /= 2;
    }
    return getTimeScale().indexAt(t);
  }

  /**
   * With no samples it returns before resetting the cached scale.
   */
  @Override
  protected void paintComponent(@NotNull Graphics gfx) {
    ThreadRow2 r = dataSource;
    if (r.getSampleCount() == 0) {
      return;
    }

    timeScale = null;

    Graphics2D g = (Graphics2D) gfx;
    Rectangle clip = g.getClipBounds();
    int x0 = clip.x;
    int x1 = clip.x + clip.width - 1;

    Theme.GraphTheme graphTheme = Theme.graphTheme;
    int top = graphTheme.negativeInsets.top;
    int h = getHeight() - graphTheme.negativeInsets.top - graphTheme.negativeInsets.bottom;

    // For each state, the run finder returns runs of consecutive samples in that state, and each
    // run is filled as one rectangle from the first sample's start to the last sample's end.
    StateRunFinder runFinder = new StateRunFinder(r.getSamples());

    for (StateCount stateCount : r.getStateTotals()) {
      ThreadState state = stateCount.state;
      runFinder.setState(state);
      g.setColor(state.color);
      while (runFinder.findNextRun()) {
        int runStart = runFinder.getRunStart();
        int i0 = r.getSampleIndex(runStart);
        int x = frameStartX(i0);
        // The break assumes runs come in increasing x order; runs ending left of the clip are
        // skipped.
        if (x1 < x) {
          break;
        }

        int runEnd = runFinder.getRunEnd();
        int i1 = r.getSampleIndex(runEnd);
        int y = frameEndX(i1);
        if (y < x0) {
          continue;
        }

        g.fillRect(x, top, y - x + 1, h);
      }
    }

    // Markers and the selection are painted after the runs so they sit on top.
    paintMarkers(g);
    paintSelection(g);
  }

  @Override
  protected void processMouseWheelEvent(MouseWheelEvent e) {
    LinearScale scale = getTimeScale();

    // Time covered by one scaled pixel, scaled by wheel rotation and, for unit scrolls, by the
    // scroll amount.
    double time = scale.valueAt(Dimens.scaled(1.0)) - scale.valueAt(0);

    double delta = time * e.getPreciseWheelRotation();
    if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
      delta *= e.getScrollAmount();
    }

    // start bounds the allowed range; end is the visible window that is moved or resized.
    TimeRange range = dataSource.getSettings();
    ValueRange end = range.getEnd();
    ValueRange start = range.getStart();

    double min;
    double max;
    if (WheelUtil.isControlScroll(e)) {
      // zoom around the time under the cursor
      double center = scale.valueAt(e.getX());
      // Zooms around the time under the cursor: scrolling one way widens both sides by 19%, the
      // other narrows them by 19%. With window 0..1000, center 500 and widening, the result is
      // -95..1095 before clamping.
      double k = delta > 0 ? 1.19 : 0.81;
      min = center - (center - end.getMin()) * k;
      max = center + (end.getMax() - center) * k;
    } else {
      // Panning clamps the moved edge to the bounds, keeps the window length, and stops if the
      // edge did not move.
      if (delta < 0) {
        min = Double.max(start.getMin(), end.getMin() + delta);
        if (end.getMin() == min) {
          return;
        }
        max = min + end.getLength();
      } else {
        max = Double.min(start.getMax(), end.getMax() + delta);
        if (end.getMax() == max) {
          return;
        }
        min = max - end.getLength();
      }
    }

    min = Double.max(start.getMin(), min);
    max = Double.min(start.getMax(), max);
    if (end.getMin() == min && end.getMax() == max) {
      return;
    }
    double span = max - min;
    // Windows shorter than 3000 time units are rejected, which caps zoom-in.
    if (span < 3000) {
      return;
    }

    // The new window is sent as a change on the controller's overview slider rather than applied
    // here.
    controller.getOverview().getChanges().onNext(new SliderComponent.RangeChange(ValueRange.of(min, max), false));
  }

  /**
   * Hover is updated before press handling for every mouse and motion event.
   */
  private void handleMouse(@NotNull MouseEvent e) {
    updateSelection(e);
    handlePress(e);
  }

  private void updateSelection(@NotNull MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_EXITED) {
      setSelection(HoverInfo.none());
      return;
    }
    // The hover is cleared while button 1 is held, so no highlight shows during a drag selection.
    if ((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0) {
      setSelection(HoverInfo.none());
      return;
    }

    int index = CounterFunctions.findNearestIndex(dataSource.getProfileRecords(), getTimeScale().valueAtLong(e.getX()));
    if (index < 0) {
      setSelection(HoverInfo.none());
      return;
    }
    if (dataSource.indexOfVisible(index) < 0) {
      setSelection(HoverInfo.none());
      return;
    }
    setSelection(new HoverInfo(dataSource.getProfile(), index));
  }

  /**
   * A button-1 press sets a point selection at the nearest sample's timestamp. Drags expand it,
   * and release commits it with expand false and clears the press state. If no nearest sample is
   * found, the event is ignored.
   */
  private void handlePress(@NotNull MouseEvent e) {
    LinearScale scale = getTimeScale();
    int index = CounterFunctions.findNearestIndex(dataSource.getProfileRecords(), scale.valueAtLong(e.getX()));
    if (index < 0) {
      return;
    }

    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
      if (e.getButton() == MouseEvent.BUTTON1) {
        pressPoint = e.getPoint();
        pressTime = dataSource.getProfileRecords().getUptimeTimestamp(index);
        controller.setSelection(ValueRange.ofPoint(pressTime), true);
      }
    }

    if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
      if ((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0) {
        dragSelection(e, true);
      }
    }
    if (e.getID() == MouseEvent.MOUSE_RELEASED) {
      if (e.getButton() == MouseEvent.BUTTON1) {
        dragSelection(e, false);
        pressPoint = null;
        pressTime = -1;
      }
    }
  }

  /**
   * The range runs from the pressed timestamp by the time offset between the current and pressed
   * x. Dragging left gives an end below the start.
   */
  private void dragSelection(@NotNull MouseEvent e, boolean expand) {
    if (pressPoint == null) {
      return;
    }
    if (pressTime < 0) {
      Checks.fail();
    }

    LinearScale scale = getTimeScale();
    long timeDelta = scale.valueAtLong(e.getX()) - scale.valueAtLong(pressPoint.x);
    ValueRange selection = ValueRange.of(pressTime, pressTime + timeDelta);
    controller.setSelection(selection, expand);
  }

  @Override
  protected void processMouseEvent(MouseEvent e) {
    // Calling super first lets registered listeners, such as the tooltip decorator's, see the
    // event before the hover and selection handling.
    super.processMouseEvent(e);
    handleMouse(e);
  }

  @Override
  protected void processMouseMotionEvent(MouseEvent e) {
    super.processMouseMotionEvent(e);
    handleMouse(e);
  }
}
