/*
 * Swing component that draws one time chart from a ChartConfig: it stamps its bottom and left axis
 * components through a CellRendererPane, then hands the whole component to each installed painter
 * in list order. Layout is derived on each call from the left-area width, the bottom axis's
 * preferred height and the padding, and getXScale and getYScale map the model's anchor view and
 * value bounds onto those plot pixels for painters to use. The tooltip describes the model's
 * window sample and is placed at that sample's x position. setModel and setHoverX only store
 * values, so the caller decides when to repaint.
 */
package com.alvero.ae.chart;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ae.callout.ArrowSide;
import com.alvero.ae.counter.Axis;
import com.alvero.support.DateUtils;
import com.alvero.support.Strings;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipManager;
import com.alvero.tooltip.TooltipProvider;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.DpiScale;
import com.alvero.ui.PaintUtils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.function.Function;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.Painter;

public final class TimelineView<SampleType> extends JComponent {
  
  @NotNull
  private final CellRendererPane rendererPane = new CellRendererPane();
  
  @NotNull
  private final BottomAxis bottomAxis = new BottomAxis(this);
  
  @NotNull
  private final LeftAxis leftAxis = new LeftAxis(this);
  
  @NotNull
  private final RangeScrollBar scale;
  
  /**
   * -1 means the left area takes the left axis's preferred width; any value of zero or more
   * overrides it.
   */
  private int hoverX = -1;
  
  @NotNull
  private List<? extends Painter<TimelineView<SampleType>>> painters = List.of();
  
  @NotNull
  private ChartConfig<SampleType> model;
  
  @NotNull
  private Insets padding = new Insets(DpiScale.scaled(0.5), 0, 0, 0);
  
  public TimelineView(
      @NotNull ChartConfig<SampleType> model,
      @NotNull RangeScrollBar scale
  ) {
    this.model = model;
    this.scale = scale;
    setOpaque(true);
    PaintUtils.enableTextAntialiasing(this);
    add(rendererPane);
    
    // Tooltips show with no delay at the point from getTooltipLocation, with the arrow always on
    // the bottom side.
    TooltipManager.getInstance().register(this)
        .setTooltipProvider(this, (TooltipProvider) this::getTooltipObject)
        .setInitialDelay(this, 0)
        .setAnchor(this, LabelPosition.CUSTOM)
        .setLocationProvider(this, this::getTooltipLocation)
        .setAnchorFunction(this, (Function<MouseEvent, ArrowSide>) e -> ArrowSide.BOTTOM);
  }
  
  @NotNull
  public Insets getPadding() {
    return padding;
  }
  
  public void setPadding(@NotNull Insets padding) {
    this.padding = padding;
  }
  
  @Nullable2
  private Object getTooltipObject(@NotNull MouseEvent e) {
    
    // No window sample means no tooltip; otherwise the text is the uptime, a bullet and the
    // absolute time, then each series' non-empty label on its own line.
    SampleRef<SampleType> window = model.getWindow();
    if (window == null) {
      return null;
    }
    
    Axis<SampleType> axis = window.getSamples();
    int index = window.getIndex();
    
    StringBuilder builder = new StringBuilder();
    builder
        .append("Uptime: ")
        .append(DateUtils.formatDuration(window.getUptimeTs()))
        .append(" ")
        .append('\u2022')
        .append(" ")
        .append(DateUtils.DATE_TIME_FORMAT.format(window.getAbsTs()));
    
    for (SeriesBuilder<SampleType> series : model.getSeries()) {
      LabelProvider labelProvider = series.getLabelProvider();
      if (labelProvider != null) {
        String label = labelProvider.get(axis, index);
        if (!Strings.isEmpty(label)) {
          Strings.appendWithSeparator(builder, label, "\n");
        }
      }
    }
    return builder.isEmpty() ? null : builder.toString();
  }
  
  @Nullable2
  private Point getTooltipLocation(@NotNull MouseEvent e) {
    SampleRef<SampleType> ref = model.getWindow();
    if (ref == null) {
      return null;
    }
    ScaleMapping xScale = getXScale();
    
    // x follows the window sample's uptime on the x scale; y is half the default font size plus 7.
    return new Point(
        xScale.indexOf(ref.getUptimeTs()),
        DefaultFonts.defaultFont().getSize() / 2 + 8 - 1
    );
  }
  
  @NotNull
  public BottomAxis getBottomAxis() {
    return bottomAxis;
  }
  
  @NotNull
  public RangeScrollBar getScale() {
    return scale;
  }
  
  @NotNull
  public LeftAxis getLeftAxis() {
    return leftAxis;
  }
  
  public void setHoverX(int hoverX) {
    this.hoverX = hoverX;
  }
  
  @NotNull
  public ScaleMapping getXScale() {
    Interval view = model.getAnchor().getView();
    Rectangle bounds = getPlotBounds();
    // Maps the plot's first pixel column to the view's start and its last column to the view's
    // end, e.g. x 50 with width 101 puts the start at 50 and the end at 150.
    return ScaleMapping.linear(
        bounds.x,
        view.getMin(),
        bounds.x + bounds.width - 1,
        view.getMax()
    );
  }
  
  @NotNull
  public ScaleMapping getYScale() {
    Interval bounds = model.getBounds();
    Rectangle plotBounds = getPlotBounds();
    // Inverted mapping: the maximum value lands on the top pixel row and the minimum on the bottom
    // row, so larger values plot higher.
    return ScaleMapping.linear(
        plotBounds.y,
        bounds.getMax(),
        plotBounds.y + plotBounds.height - 1,
        bounds.getMin()
    );
  }
  
  @NotNull
  public Rectangle getLeftAreaBounds() {
    int width = hoverX >= 0 ? hoverX : leftAxis.getPreferredSize().width;
    return new Rectangle(0, 0, width, getHeight());
  }
  
  @NotNull
  public Rectangle getBottomAreaBounds() {
    int areaHeight = bottomAxis.getPreferredSize().height;
    return new Rectangle(0, getHeight() - areaHeight, getWidth(), areaHeight);
  }
  
  @NotNull
  public Rectangle getPlotBounds() {
    Rectangle leftAreaBounds = getLeftAreaBounds();
    Rectangle bottomAreaBounds = getBottomAreaBounds();
    
    Insets padding = this.padding;
    int plotX = leftAreaBounds.x + leftAreaBounds.width + padding.left;
    int plotY = padding.top;
    int plotWidth = getWidth() - plotX - padding.right;
    // The +1 lets the plot overlap the bottom area by one row; with zero padding, height 200 and a
    // 20-pixel bottom area the plot is 181 rows high.
    int plotHeight = getHeight() - plotY - padding.bottom - bottomAreaBounds.height + 1;
    return new Rectangle(plotX, plotY, plotWidth, plotHeight);
  }
  
  @NotNull
  public ChartConfig<SampleType> getModel() {
    return model;
  }
  
  public void setModel(@NotNull ChartConfig<SampleType> model) {
    this.model = model;
  }
  
  public void setPainters(@NotNull List<? extends Painter<TimelineView<SampleType>>> painters) {
    this.painters = painters;
  }
  
  @Override
  protected void paintComponent(Graphics g) {
    Graphics2D graphics = (Graphics2D) g;
    
    int width = getWidth();
    int height = getHeight();
    
    // Axes are painted first so painters draw on top of them.
    paintBottomAxis(graphics);
    paintLeftAxis(graphics);
    
    List<? extends Painter<TimelineView<SampleType>>> painters = this.painters;
    for (int i = 0, size = painters.size(); i < size; i++) {
      Painter<TimelineView<SampleType>> painter = painters.get(i);
      painter.paint(graphics, this, width, height);
    }
  }
  
  private void paintBottomAxis(@NotNull Graphics2D graphics) {
    BottomAxis axis = bottomAxis;
    Dimension size = axis.getPreferredSize();
    
    Graphics clipped = graphics.create();
    
    try {
      Rectangle bounds = getPlotBounds();
      // The clip keeps bottom-axis labels within the plot's horizontal span, and the copied
      // graphics is disposed in finally so the clip never reaches the caller's graphics.
      clipped.clipRect(bounds.x, 0, bounds.width, getHeight());
      
      rendererPane.paintComponent(
          clipped,
          axis,
          null,
          0,
          getHeight() - size.height,
          getWidth(),
          size.height,
          true
      );
    } finally {
      clipped.dispose();
    }
  }
  
  private void paintLeftAxis(@NotNull Graphics2D graphics) {
    LeftAxis axis = leftAxis;
    Dimension size = axis.getPreferredSize();
    Rectangle leftAreaBounds = getLeftAreaBounds();
    // Right-aligns the left axis inside the left area, e.g. an area 60 wide and an axis 45 wide
    // puts the axis at x 15, and draws it over the full component height.
    rendererPane.paintComponent(
        graphics,
        axis,
        null,
        leftAreaBounds.x + leftAreaBounds.width - size.width,
        leftAreaBounds.y,
        size.width,
        getHeight()
    );
  }
  
  @Override
  public Dimension getPreferredSize() {
    // A zero preferred size leaves this component's size entirely to its container's layout.
    return new Dimension(0, 0);
  }
}
