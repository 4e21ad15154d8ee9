/*
 * Paints a strip of CPU samples coloured by thread state, draws marker icons and a hover
 * highlight, and turns mouse input into tooltips, hover selection, drag ranges and wheel zoom or
 * scroll. Horizontal positions come from a ScaleMapping created by the presenter. It is cached in
 * a field and dropped at the start of each paint, so the next lookup reloads it. Each sample spans
 * from the midpoint with the previous table time to the midpoint with the next one. setModel must
 * be called before any paint or mouse event, because those paths read the model directly. Results
 * of wheel and drag input are handed to the presenter instead of being applied here.
 */
package com.alvero.ae.timeline;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.rx.ObservableValue;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ThreadProfilingTable;
import com.alvero.support.DateUtils;
import com.alvero.ui.DpiScale;
import com.alvero.ui.IconSet;
import com.alvero.ui.MouseEvents;
import com.alvero.ui.PaintUtils;
import com.alvero.ui.RowPanel;
import com.alvero.ui.StyledTextBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextStyle;
import com.alvero.ae.counter.AxisFactory;
import com.alvero.ae.chart.Interval;
import com.alvero.ae.chart.Range;
import com.alvero.ae.chart.RangeScrollBar;
import com.alvero.ae.chart.RangeUtils;
import com.alvero.ae.chart.ScaleMapping;
import com.alvero.ui.chart.format.ValueFormats;
import com.alvero.ae.flamegraph.FlameGraphRenderer;
import com.alvero.ui.grid.GridSupport;
import com.alvero.ae.statistics.ThreadState;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipManager;

import io.reactivex.rxjava3.core.Observable;

import java.awt.AWTEvent;
import java.awt.Color;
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

/** Component that calculates and draws colored intervals. */
public final class CpuTimelineView extends JComponent {
  private final @NotNull IconSet icons;
  private final @NotNull TimelinePresenter presenter;
  private TimelineModel model;

  /**
   * Cached mapping between time and x. It is null until the first getScale call and is reset by
   * every paintComponent, so a paint always uses a fresh mapping from the presenter.
   */
  private @Nullable2 ScaleMapping scale;

  /**
   * Drag state: dragStart holds the press point and dragTime the table time at the press. Outside
   * a drag they are null and -1, and applyDrag needs both to be set.
   */
  private @Nullable2 Point dragStart;
  private long dragTime = -1;

  /**
   * Hover selection. It starts empty and is published to subscribers through getSelection.
   */
  private final @NotNull ObservableValue<SampleSelection> selection =
      ObservableValue.of(SampleSelection.none());

  public @NotNull Observable<SampleSelection> getSelection() {
    return selection;
  }

  private void setSelection(@NotNull SampleSelection newSelection) {
    // An equal selection causes neither a notification nor a repaint.
    if (Objects.equals(selection.get(), newSelection)) return;
    // The old bounds are captured before the value changes, so the repaint covers both the old and
    // the new highlight. The empty selection gives a rectangle with negative size, which
    // Rectangle.union ignores in favour of the other rectangle.
    Rectangle oldBounds = selectionBounds(selection.get());
    selection.set(newSelection);
    repaint(selectionBounds(newSelection).union(oldBounds));
  }

  private final @NotNull RowPanel tooltipText = new RowPanel();

  public CpuTimelineView(@NotNull IconSet icons, @NotNull TimelinePresenter presenter) {
    this.icons = icons;
    this.presenter = presenter;

    PaintUtils.enableTextAntialiasing(this);
    enableEvents(
        AWTEvent.MOUSE_EVENT_MASK
            | AWTEvent.MOUSE_MOTION_EVENT_MASK
            | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    GridSupport.install(this);
    // Tooltips appear with no delay, anchored above the cursor. The content comes from
    // getTooltipObject on every request.
    TooltipManager.getInstance()
        .register(this)
        .setTooltipProvider(this, this::getTooltipObject)
        .setInitialDelay(this, 0)
        .setAnchor(this, LabelPosition.TOP);
  }

  public void setModel(@NotNull TimelineModel model) {
    this.model = model;
  }

  /**
   * Returns null when no visible sample lies under x, which shows no tooltip. Otherwise it refills
   * the shared tooltipText panel and returns it.
   */
  private @Nullable2 Object getTooltipObject(@NotNull MouseEvent e) {
    int k = sampleIndexAt(e.getX());
    if (k < 0) return null;
    showTooltip(k);
    return tooltipText;
  }

  private @NotNull ScaleMapping getScale() {
    if (scale == null) {
      scale = loadScale();
    }
    return scale;
  }

  private @NotNull ScaleMapping loadScale() {
    return presenter.createScale();
  }

  /**
   * Must run on the event thread; rebuilds the tooltip rows for the given non-negative sample
   * index.
   */
  @Guarded
  private void showTooltip(int sampleIndex) {
    Preconditions2.assertOnEventThread();
    Preconditions2.requireNonNegative(sampleIndex);
    // Rows are built in this order: state swatch with its label, top frame, CPU usage, then
    // absolute time. Only the last row is added without a break.
    tooltipText.clearAll();

    TimelineModel cpu = model;
    SampleTrack track = cpu.getTrack(sampleIndex);
    ThreadState state = track.getState();
    long timelineTime = cpu.getCpuUsage(sampleIndex);

    Color fg1 = UIManager.getColor("ToolTip.foreground");
    TextStyle style1 = new TextStyle(fg1, TextStyle.STYLE_DEFAULT);

    StyledTextBuilder builder1 = StyledTextBuilder.create();
    builder1.append(state.swatchStyle).appendText(" ").append(state.label, style1);
    tooltipText.addComponentAndBreak(builder1);

    int topMethod = track.getStack().getFrame();
    StyledTextBuilder builder2 = StyledTextBuilder.create();
    if (track.isMarked()) {
      builder2.append(icons.markIcon).appendText(" ");
    }
    // A frame id of 0 or less is treated as no stack, so the frame name and location are skipped.
    if (topMethod > 0) {
      MethodInfo methodInfo = cpu.getSnapshot().getMethod(topMethod);
      FlameGraphRenderer.writeFrameName(builder2, cpu.getSnapshot(), topMethod, true);
      builder2.appendText(" ");
      methodInfo.writeLocation(builder2, cpu.getSnapshot().getFramePath(topMethod), TextStyle.GRAYED, null, null);
    } else {
      builder2.appendText("Stack is not available");
    }
    tooltipText.addComponentAndBreak(builder2);

    StyledTextBuilder builder3 = StyledTextBuilder.create();
    builder3.append("CPU usage on sample: ", style1);
    builder3.append(ValueFormats.CPU_USAGE.format(timelineTime), style1);
    tooltipText.addComponentAndBreak(builder3);

    StyledTextBuilder builder4 = StyledTextBuilder.create();
    // The track timestamp is relative to the table and is converted to absolute time before
    // formatting.
    long time = model.getTable().toAbsoluteTime(track.getTimestamp());
    builder4.append(DateUtils.DATE_TIME_FORMAT.format(time), style1);
    tooltipText.addComponent(builder4);
  }

  /**
   * Scans samples left to right and stops at the first one whose right edge is at or past x. The
   * result is -1 when there are no samples, when x is left of the first sample, when x is past the
   * last sample, or when the hit sample is hidden.
   */
  private int sampleIndexAt(int x) {
    TimelineModel cpu = model;
    int count = cpu.getSampleCount();
    if (count == 0) return -1;
    if (x < xStart(cpu.getTableIndex(0))) return -1;
    for (int k = 0; k < count; k++) {
      if (x <= xEnd(cpu.getTableIndex(k))) {
        return cpu.getTrack(k).isVisible() ? k : -1;
      }
    }
    return -1;
  }

  /**
   * The argument is a table index, so positions come straight from xStart and xEnd. Vertically the
   * box spans the painted band widened by the focus insets. A span narrower than it is tall is
   * widened into a centred square. For example, w 6 and h 20 moves x left by 7 and sets w to 20.
   * The final rectangle adds one pixel on every side for the outline drawn in paintSelection.
   */
  private @NotNull Rectangle selectionBounds(@NotNull SampleSelection sel) {
    if (sel.isEmpty()) {
      return new Rectangle(0, 0, -1, -1);
    }

    ThemeColors.SelectionPalette p = ThemeColors.selectionPalette;
    int x1 = p.selectionInsets.top;
    int y1 = x1 - p.focusInsets.top;
    int y2 =
        x1
            + (getHeight() - p.selectionInsets.top - p.selectionInsets.bottom)
            + p.focusInsets.bottom
            - 1;

    int x = xStart(sel.getIndex()) - p.focusInsets.left;
    int x2 = xEnd(sel.getIndex()) + p.focusInsets.right;
    int w = x2 - x + 1;
    int h = y2 - y1 + 1;
    if (w < h) {
      x -= (h - w) / 2;
      w = h;
    }
    return new Rectangle(x - 1, y1 - 1, w + 2, h + 2);
  }

  private void paintSelection(@NotNull Graphics2D g) {
    SampleSelection sel = selection.get();
    if (sel.isEmpty()) return;
    TimelineModel cpu = model;
    // The selection holds a table index. If that index has no sample, nothing is painted.
    int sampleIndex = cpu.findSampleIndex(sel.getIndex());
    if (sampleIndex < 0) return;
    SampleTrack track = cpu.getTrack(sampleIndex);
    Rectangle rect = selectionBounds(sel);
    Object antialiasingHint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    try {
      // A background-coloured rectangle is filled first and the state colour is drawn one pixel
      // inside it. The result is a thin outline that separates the highlight from its neighbours.
      g.setColor(SwingUtils.getEffectiveBackground(this));
      g.fillRect(rect.x, rect.y, rect.width, rect.height);
      g.setColor(track.getState().color);
      g.fillRect(rect.x + 1, rect.y + 1, rect.width - 2, rect.height - 2);
    } finally {
      // The caller's antialiasing hint is restored even if painting throws.
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasingHint);
    }
    if (track.isMarked()) {
      Icon icon = icons.markIcon;
      icon.paintIcon(
          this,
          g,
          getScale().indexOf(cpu.getSampleTime(sampleIndex)) - icon.getIconWidth() / 2,
          (getHeight() - icon.getIconHeight()) / 2);
    }
  }

  /**
   * Runs only when the presenter shows markers. xEnd holds the right edge of the last painted icon
   * plus one pixel, and an icon starting left of it is skipped. For example, with width 8 and gap
   * 4, a sample at 100 draws at 96 and sets xEnd to 105. A sample at 102 would start at 98 and is
   * dropped.
   */
  private void paintIcons(@NotNull Graphics2D g) {
    if (!presenter.isMarkersShown()) return;
    TimelineModel cpu = model;
    ArrayList<?> sampleMethodStack = cpu.getSamples();
    int xEnd = Integer.MIN_VALUE;
    Icon icon = icons.smallMarkIcon;
    int w = icon.getIconWidth();
    int gap = icon.getIconWidth() / 2;
    int y = (getHeight() - icon.getIconHeight()) / 2;

    Rectangle clipBounds = g.getClipBounds();
    int xMin = clipBounds.x;
    int xMax = xMin + clipBounds.width;

    ScaleMapping scale = getScale();
    int n = sampleMethodStack.size();
    for (int i = 0; i < n; i++) {
      SampleTrack track = cpu.getTrack(i);
      if (!track.isVisible()) continue;
      if (!track.isMarked()) continue;
      int x = scale.indexOf(cpu.getSampleTime(i)) - gap;
      // The loop ends at the first marked icon starting past the clip, so later samples are never
      // examined.
      if (x > xMax) break;
      // skip icons that would overlap the previously painted one
      if (x >= xEnd) {
        xEnd = x + w + 1;
        // Icons left of the clip still advance xEnd, so which icons are dropped does not depend on
        // the clip. Only icons reaching xMin are actually drawn.
        if (xEnd >= xMin) {
          icon.paintIcon(this, g, x, y);
        }
      }
    }
  }

  /**
   * The left edge is the midpoint with the previous table time, while index 0 uses its own time.
   * For times 100 and 200, xStart(1) maps time 150.
   */
  private int xStart(int index) {
    ThreadProfilingTable table = model.getTable();
    long time = table.getTime(index);
    if (index > 0) {
      time = (table.getTime(index - 1) + time) / 2;
    }
    return getScale().indexOf(time);
  }

  /**
   * The right edge is the midpoint with the next table time, while the last index uses its own
   * time. Integer division truncates odd sums.
   */
  private int xEnd(int index) {
    ThreadProfilingTable table = model.getTable();
    long time = table.getTime(index);
    if (index < table.size() - 1) {
      time = (table.getTime(index + 1) + time) / 2;
    }
    return getScale().indexOf(time);
  }

  @Override
  protected void paintComponent(@NotNull Graphics g) {
    TimelineModel cpu = model;
    int count = cpu.getSampleCount();
    // An empty model paints nothing and also leaves the cached scale in place.
    if (count == 0) return;
    scale = null;
    Graphics2D g2 = (Graphics2D) g;
    Rectangle clipBounds = g2.getClipBounds();
    int xMin = clipBounds.x;
    int xMax = clipBounds.x + clipBounds.width - 1;

    ThemeColors.SelectionPalette p = ThemeColors.selectionPalette;
    int y1 = p.selectionInsets.top;
    // Bars fill the height between the top and bottom selection insets, which leaves room for the
    // enlarged selection box.
    int h = getHeight() - p.selectionInsets.top - p.selectionInsets.bottom;

    SegmentRangeIterator sampleMethodStackIterator =
        new SegmentRangeIterator(cpu.getSamples());

    // For each segment, the iterator is reset to that segment's state and yields runs of samples.
    // Each run is filled from the left edge of its first sample to the right edge of its last one.
    // A run starting past the clip ends that segment's loop, and a run ending before the clip is
    // skipped.
    for (TimelineSegment segment : cpu.getSegments()) {
      ThreadState state = segment.state;
      sampleMethodStackIterator.reset(state);
      g2.setColor(state.color);
      while (sampleMethodStackIterator.advance()) {
        int startIndex = sampleMethodStackIterator.getStart();
        int xStart = xStart(cpu.getTableIndex(startIndex));
        if (xMax < xStart) break;
        int endIndex = sampleMethodStackIterator.getEnd();
        int xEnd = xEnd(cpu.getTableIndex(endIndex));
        if (xEnd < xMin) continue;
        g2.fillRect(xStart, y1, xEnd - xStart + 1, h);
      }
    }

    // Icons and then the selection are painted after the bars, so the highlight is drawn over
    // them.
    paintIcons(g2);
    paintSelection(g2);
  }

  @Override
  protected void processMouseWheelEvent(MouseWheelEvent e) {
    ScaleMapping timeScale = getScale();
    // The step is the time covered by one DPI-scaled pixel times the precise wheel rotation. For
    // unit scrolling it is also multiplied by the platform scroll amount.
    double scroll =
        (timeScale.valueAt(DpiScale.scale(1.0)) - timeScale.valueAt(0))
            * e.getPreciseWheelRotation();
    if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
      scroll *= e.getScrollAmount();
    }
    Range range = model.getRangeModel();
    Interval fullRange = range.getFullRange();
    Interval extentRange = range.getVisibleRange();

    final boolean zoomOut;
    Interval newExtentRange;
    if (MouseEvents.isZoomGesture(e)) {
      double instant = timeScale.valueAt(e.getX());
      zoomOut = scroll < 0;
      // A negative step scales the visible interval by 0.81 and a positive step by its reciprocal,
      // 1/0.81 ≈ 1.2346. Both scale around the time under the cursor.
      double zoomRatio = zoomOut ? 0.81 : 1.2345679012345678;
      newExtentRange = extentRange.scaleAround(zoomRatio, instant);
    } else {
      zoomOut = false;
      newExtentRange = extentRange.shift(scroll);
    }
    Interval newRange = RangeUtils.clampRange(fullRange, newExtentRange);
    if (!extentRange.equals(newRange)) {
      // After clamping to the full range, a result shorter than 10,000 on the scroll branch taken
      // when the step is negative is dropped. An unchanged interval is not sent at all.
      if (zoomOut && newRange.getLength() < 10_000_000 / 1000d) {
        return;
      }
      presenter
          .getRangeScrollBar()
          .getRangeChanges()
          .onNext(new RangeScrollBar.RangeChange(newRange, false));
    }
  }

  private void handleMouse(@NotNull MouseEvent e) {
    updateSelectionOnMouse(e);
    handleDrag(e);
  }

  private void updateSelectionOnMouse(@NotNull MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_EXITED) {
      setSelection(SampleSelection.none());
      return;
    }

    // While button 1 is held, the hover selection is cleared, so only the dragged range is shown.
    if ((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0) {
      setSelection(SampleSelection.none());
      return;
    }

    // Find index
    int index = AxisFactory.findIndex(model.getTable(), getScale().timeAt(e.getX()));
    if (index < 0) {
      setSelection(SampleSelection.none());
      return;
    }
    // A table index with no matching sample clears the selection instead of highlighting an empty
    // spot.
    if (model.findSampleIndex(index) < 0) {
      setSelection(SampleSelection.none());
      return;
    }

    SampleSelection selection = new SampleSelection(model.getSnapshot(), index);
    setSelection(selection);
  }

  private void handleDrag(@NotNull MouseEvent e) {
    ScaleMapping scale = getScale();
    long x = scale.timeAt(e.getX());
    int index = AxisFactory.findIndex(model.getTable(), x);
    // An event whose position maps to no table index is ignored entirely, whatever its type.
    if (index < 0) return;
    if (e.getID() == MouseEvent.MOUSE_PRESSED
        && e.getButton() == MouseEvent.BUTTON1) {
      dragStart = e.getPoint();
      // The drag is anchored at the exact table time of the pressed index. The press immediately
      // selects a zero-length range marked as adjusting.
      dragTime = model.getTable().getTime(index);
      Interval range = Interval.ofInstant(dragTime);
      boolean adjusting = true;
      presenter.setSelectedRange(range, adjusting);
    }

    if (e.getID() == MouseEvent.MOUSE_DRAGGED
        && (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0) {
      applyDrag(e, true);
    }

    // The release sends the final, non-adjusting range and then clears the drag state.
    if (e.getID() == MouseEvent.MOUSE_RELEASED
        && e.getButton() == MouseEvent.BUTTON1) {
      applyDrag(e, false);
      dragStart = null;
      dragTime = -1;
    }
  }

  private void applyDrag(@NotNull MouseEvent e, boolean adjusting) {
    if (dragStart == null) return;

    Preconditions2.requireNonNegative(dragTime);

    ScaleMapping scale = getScale();
    long x1 = scale.timeAt(e.getX());
    long x0 = scale.timeAt(dragStart.x);
    // The offset is measured in time between the cursor and the press point, not from dragTime, so
    // the anchored start keeps its exact value. For example, with dragTime 500, a press at time
    // 480 and the cursor at 530, the range is 500 to 550. Dragging left gives an end before the
    // start.
    long dragOffset = x1 - x0;
    Interval range = Interval.of(dragTime, dragTime + dragOffset);
    presenter.setSelectedRange(range, adjusting);
  }

  @Override
  protected void processMouseEvent(MouseEvent e) {
    // The superclass runs first, so registered listeners such as the tooltip manager see the event
    // before selection and drag handling.
    super.processMouseEvent(e);
    handleMouse(e);
  }

  @Override
  protected void processMouseMotionEvent(MouseEvent e) {
    super.processMouseMotionEvent(e);
    handleMouse(e);
  }
}
