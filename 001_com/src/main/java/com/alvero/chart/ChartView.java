/*
 * Swing component that draws one chart pane. It reserves an axis strip at the left edge (from
 * getRightAxisRect, at x = 0) and a tick ruler along the bottom, and puts the plot rectangle
 * between them. Time and value are mapped to pixels with linear scales built from the current
 * PlotBuilder each time they are requested, so a new model takes effect at the next paint.
 * Painting draws both axes through a CellRendererPane and then runs the painter list in order. The
 * tooltip lists the labels of the sample selected in the model and appears above that sample's x
 * position.
 */
package com.alvero.chart;

import com.alvero.ak.border.Side;
import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.tooltip.LabelPosition;
import com.alvero.tooltip.TooltipObjectProvider;
import com.alvero.counters.RecordList;
import com.alvero.ui.Dimens;
import com.alvero.ui.FontDerivation;
import com.alvero.ui.Painting;
import com.alvero.support.StringUtils;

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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChartView<SampleType> extends JComponent {

  /**
   * Lets the axis components be painted at chosen bounds without being laid out as children.
   */
  private final @NotNull CellRendererPane rendererPane = new CellRendererPane();

  private final @NotNull TickRuler bottomAxis = new TickRuler(this);
  private final @NotNull LabelComponent rightAxis = new LabelComponent(this);

  /**
   * A negative value means the axis strip uses the preferred width of rightAxis; ChartModel sets
   * the width it shares across all panes.
   */
  private int axisWidthOverride = -1;

  /**
   * Read at call time by the scales, tooltip and painters, so replacing it changes what the next
   * paint shows.
   */
  private @NotNull PlotBuilder<SampleType> model;
  private final @NotNull SliderComponent scaleModel;

  private @NotNull List<? extends Painter<ChartView<SampleType>>> painters = List.of();
  private @NotNull Insets margins = new Insets(Dimens.scaled(0.5), 0, 0, 0);

  public ChartView(@NotNull PlotBuilder<SampleType> model, @NotNull SliderComponent scaleModel) {
    this.model = model;
    this.scaleModel = scaleModel;

    setOpaque(true);
    Painting.enableTextAntialiasing(this);
    add(this.rendererPane);
    // The tooltip appears with no delay, at the point from getTooltipLocation, anchored to the
    // bottom side.
    ComponentDecorator.getInstance()
      .installListeners(this)
      .setContentProvider(this, (TooltipObjectProvider) this::getTooltipObject)
      .setInitialDelay(this, 0)
      .setAnchor(this, LabelPosition.CUSTOM)
      .withLocationProvider(this, this::getTooltipLocation)
      .setAnchorFunction(this, (Function<MouseEvent, Side>) e -> Side.BOTTOM);
  }

  public @NotNull Insets getMargins() {
    return this.margins;
  }

  public void setMargins(@NotNull Insets margins) {
    this.margins = margins;
  }

  /**
   * Returns null, which gives no tooltip, when no sample is selected or every label is empty.
   * Series without a labeler are skipped, and the other labels are joined with newlines.
   */
  private @Nullable Object getTooltipObject(@NotNull MouseEvent e) {
    final SampleCursor<SampleType> snapshot = this.model.getSampleFilter();
    if (snapshot == null) return null;
    final RecordList<SampleType> sampleSet = snapshot.getCollection();
    final int index = snapshot.getIndex();
    final StringBuilder sb = new StringBuilder();
    for (Series<SampleType> series : this.model.getSeries()) {
      final SampleLabeler labelSet = series.getLabelFormatter();
      if (labelSet == null) continue;
      final String s = labelSet.get(sampleSet, index);
      if (!StringUtils.isNullOrEmpty(s)) {
        StringUtils.appendWithSeparator(sb, s, "\n");
      }
    }
    return sb.isEmpty() ? null : sb.toString();
  }

  private @Nullable Point getTooltipLocation(@NotNull MouseEvent e) {
    final SampleCursor<SampleType> snapshot = this.model.getSampleFilter();
    if (snapshot == null) return null;
    final LinearScale xScale = getHorizontalScale();
    final long ts = snapshot.getUptimeTs();
    // The x position is the selected sample's timestamp on the horizontal scale. The y position
    // depends only on the label font: a 12-point font gives 6 + 8 - 1 = 13.
    final int x = xScale.indexAt(ts);
    final int y = FontDerivation.getLabelFont().getSize() / 2 + 8;
    return new Point(x, y - 1);
  }

  public @NotNull TickRuler getBottomAxis() {
    return this.bottomAxis;
  }

  public @NotNull SliderComponent getScaleModel() {
    return this.scaleModel;
  }

  public @NotNull LabelComponent getRightAxis() {
    return this.rightAxis;
  }

  public void setAxisWidthOverride(int axisWidthOverride) {
    this.axisWidthOverride = axisWidthOverride;
  }

  public @NotNull LinearScale getTimeAxis() {
    return getHorizontalScale();
  }

  /**
   * Maps the window's min to the plot's left pixel and its max to the plot's last pixel column, x
   * + width - 1.
   */
  public @NotNull LinearScale getHorizontalScale() {
    final ValueRange valueRange = this.model.getWindow().getEnd();
    final Rectangle plotBounds = getPlotRect();
    return LinearScale.linear(plotBounds.x, valueRange.getMin(), plotBounds.x + plotBounds.width - 1, valueRange.getMax());
  }

  /**
   * The value scale is inverted: the range max maps to the plot's top row and the min maps to its
   * bottom row.
   */
  public @NotNull LinearScale getVerticalScale() {
    final ValueRange valueRange = this.model.getTimeRange();
    final Rectangle plotBounds = getPlotRect();
    return LinearScale.linear(plotBounds.y, valueRange.getMax(), plotBounds.y + plotBounds.height - 1, valueRange.getMin());
  }

  public @NotNull Rectangle getRightAxisRect() {
    final int width = this.axisWidthOverride >= 0
                      ? this.axisWidthOverride : this.rightAxis.getPreferredSize().width;
    return new Rectangle(0, 0, width, getHeight());
  }

  public @NotNull Rectangle getBottomAxisRect() {
    final int height = this.bottomAxis.getPreferredSize().height;
    return new Rectangle(0, getHeight() - height, getWidth(), height);
  }

  /**
   * The plot starts right of the axis strip plus the left margin. For a 400x200 view with a
   * 40-wide strip, a 20-high ruler and a top margin of 5, it is x 40, y 5, w 360, h 176. The +1
   * lets the plot overlap the ruler by one row.
   */
  public @NotNull Rectangle getPlotRect() {
    Rectangle leftAxisRect = getRightAxisRect();
    Rectangle bottomAxisRect = getBottomAxisRect();
    Insets m = this.margins;
    int x = leftAxisRect.x + leftAxisRect.width + m.left;
    int y = m.top;
    int w = getWidth() - x - m.right;
    int h = getHeight() - y - m.bottom - bottomAxisRect.height + 1;
    return new Rectangle(x, y, w, h);
  }

  public @NotNull PlotBuilder<SampleType> getModel() {
    return this.model;
  }

  public void setModel(@NotNull PlotBuilder<SampleType> model) {
    this.model = model;
  }

  public void setPainters(@NotNull List<? extends Painter<ChartView<SampleType>>> painters) {
    this.painters = painters;
  }

  @Override
  protected void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    int w = getWidth(), h = getHeight();
    // Axes are painted first, so the painters, run in list order, draw over them.
    paintBottomAxis(g2);
    paintRightAxis(g2);

    List<? extends Painter<ChartView<SampleType>>> painters = this.painters;
    for (int i = 0, n = painters.size(); i < n; i++) {
      painters.get(i).paint(g2, this, w, h);
    }
  }

  private void paintBottomAxis(@NotNull Graphics2D g2) {
    final TickRuler ruler = this.bottomAxis;
    final Dimension size = ruler.getPreferredSize();
    // A copy of the graphics context is clipped so the ruler only shows above the plot's
    // horizontal span. Disposing it in finally keeps the clip from reaching the caller's context.
    final Graphics create = g2.create();
    try {
      final Rectangle plotRect = getPlotRect();
      create.clipRect(plotRect.x, 0, plotRect.width, getHeight());
      this.rendererPane.paintComponent(create, ruler, null, 0, getHeight() - size.height, getWidth(), size.height, true);
    } finally {
      create.dispose();
    }
  }

  private void paintRightAxis(@NotNull Graphics2D g2) {
    final LabelComponent axis = this.rightAxis;
    final Dimension size = axis.getPreferredSize();
    final Rectangle axisRect = getRightAxisRect();
    // The axis is right-aligned inside its strip: an override of 50 with a preferred width of 40
    // places it at x 10.
    this.rendererPane.paintComponent(g2, axis, null, axisRect.x + axisRect.width - size.width, axisRect.y, size.width, getHeight());
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(0, 0);
  }
}
