/*
 * Paints one timeline view by running the view's painters in order over the whole component. It
 * also converts record indices and stacked curve values into pixel positions. layoutCells stacks
 * the visible curves at one sample through computeOffset and maps each stacked value to a position
 * through the view's layout. It then nudges each position so neighbouring curves do not overlap.
 * The component repaints on permanent focus changes, and its preferred width follows the time
 * scale's size.
 */
package com.alvero.ak.chart;

import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.al.timeline.MeasureUnit;
import com.alvero.ak.al.timeline.TimeScale;
import com.alvero.laf.metal.GraphicsContext;
import com.alvero.ui.Painting;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Painter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimelineCanvas<RecordType> extends JComponent {
  private final @NotNull TimelineView<RecordType> panel;
  private final @NotNull TimeSeries<RecordType> rowModel;
  private final @NotNull Timeline layout;
  private final @NotNull TimeScale timeScale;

  public TimelineCanvas(@NotNull TimelineView<RecordType> panel) {
    this.panel = panel;
    rowModel = panel.getRowModel();
    layout = panel.getLayout();
    timeScale = panel.getZoomModel();
    setOpaque(true);
    Painting.enableTextAntialiasing(this);
    // Repaint on permanent focus changes

    addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent event) {
        if (!event.isTemporary()) repaint();
      }
      public void focusLost(FocusEvent event) {
        if (!event.isTemporary()) repaint();
      }
    });
  }

  public @NotNull TimelineView<RecordType> getPanel() {
    return panel;
  }

  /**
   * Looks up the time of the row at `index` and returns that time's tick on the time scale.
   */
  public int indexToX(int index) {
    long time = rowModel.getValueAt(index);
    return timeScale.getTickOf(time);
  }

  /**
   * When the curve has a legend key, the value is formatted with its unit, and the layout's base
   * unit must be one of the two absolute units. Without a key, the result is the legend text, ": "
   * and the value formatted by kind.
   */
  public @NotNull String formatValue(@NotNull Series<?> curve, int index) {
    StringBuilder sb = new StringBuilder();
    @Nullable KeyValue pair = curve.legend;
    if (pair != null) {
      MeasureUnit unit = layout.getUnit().getBaseUnit();
      if (unit != MeasureUnit.ABSOLUTE && unit != MeasureUnit.ABSOLUTE_SCALABLE) Checks.assertionFailed();
      sb.append(ValueFormatter2.formatWithUnit(curve.getValueAt(index), panel.getCurveHeight(curve), pair));
    } else {
      sb.append(curve.legendText);
      sb.append(": ");
      sb.append(ValueFormatter2.formatByKind(curve.getValueAt(index), panel.getCurveHeight(curve)));
    }
    return sb.toString();
  }

  public void layoutCells(int sample, @NotNull int[] destinationX) {
    List<? extends Series<RecordType>> curves = panel.getVisibleCurves();
    // destinationX needs exactly one slot per visible curve, in the order returned by
    // getVisibleCurves.
    if (destinationX.length != curves.size()) Checks.assertionFailed();

    int maxX = getHeight();
    double prevX = 0;
    double prevWidth = 0;

    for (int index = 0; index < destinationX.length; index++) {
      Series<?> curve = curves.get(index);
      double stroke = curve.getLineWidth();

      long time = computeOffset(index, sample);
      double position = layout.getPointIndex(time);
      // A filled curve spans one stroke below its position, or has no width at sample 0. If that
      // span touches the previous curve's span, it is moved to end where the previous one starts.
      // For example, with stroke 2 at sample 1, a first curve at 50 gets x = 48. A second curve at
      // 49 would get 47, which overlaps 48..50, so it moves to 46.
      if (curve.axis.isFilled()) {
        double width = sample == 0 ? 0 : stroke;
        double x = position - width;
        if (index > 0) {
          if (x <= prevX + prevWidth && x + width >= prevX) {
            x = prevX - width;
          }
        }

        if (index == 0 && Math.abs(position - maxX) <= stroke) {
          x += 2;
        }

        destinationX[index] = (int) x;
        prevX = x;
        prevWidth = width;
      } else {
        // A line is centred on its position. When it overlaps the previous curve, it is moved just
        // before it, and its full stroke is recorded as occupied.
        double width = stroke / 2;
        double x = position - width;
        if (index > 0) {
          if (x - width <= prevX + prevWidth && x + width >= prevX) {
            x = prevX - width;
          }
        }

        destinationX[index] = (int) x;

        prevX = x - width;
        prevWidth = stroke;
      }
    }
  }

  /**
   * Returns this curve's value at the sample after stacking it on the curves before it. For
   * example, with earlier additive curves at 3 and 4 and this curve at 5: ADDITIVE gives 12,
   * DOMINATING gives max(5, 7) = 7, and ABSOLUTE gives 5.
   */
  long computeOffset(int index, int sample) {
    List<? extends Series<RecordType>> curves = panel.getVisibleCurves();
    Series<?> curve = curves.get(index);
    switch (curve.axis.getMode()) {
      case ADDITIVE: {
        long y = curve.getValueAt(sample);
        // Only earlier curves in additive mode join the sum; curves in other modes are skipped.
        for (int i = index - 1; i >= 0; i--) {
          Series<?> below = curves.get(i);
          if (below.axis.getMode() == PlotStyle.StackMode.ADDITIVE) y += below.getValueAt(sample);
        }
        return y;
      }

      case DOMINATING: {
        long deviated = curve.getValueAt(sample);
        long aggregateFlat = 0;
        for (int i = index - 1; i >= 0; i--) {
          Series<?> below = curves.get(i);
          if (below.axis.getMode() == PlotStyle.StackMode.ADDITIVE) aggregateFlat += below.getValueAt(sample);
        }

        return Math.max(deviated, aggregateFlat);
      }

      case ABSOLUTE: {
        return curve.getValueAt(sample);
      }

      default:
        throw new UnsupportedOsException(curve.axis);
    }
  }


  @Override
  protected void paintComponent(Graphics g) {
    GraphicsContext context = new GraphicsContext(g);
    int width = getWidth();
    int height = getHeight();

    List<? extends Painter> painters = panel.getPainters();
    for (int i = 0, count = painters.size(); i < count; i++) {
      Painter painter = painters.get(i);
      painter.paint(context, this, width, height);
    }
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(timeScale.getSize(), 0);
  }
}
