/*
 * Abstract base for one chart line. It fixes an axis style, a color and a label at construction
 * and keeps optional per-line overrides for line width and stroke, flags for visibility and
 * enabled state, the record source it reads, and a list of change listeners. Subclasses supply
 * valueAt. Of the setters, only setEnabled notifies listeners; changes to visibility, width,
 * stroke or source reach no listener.
 */
package com.alvero.ae.aq.chart;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

import java.awt.Color;
import java.awt.Stroke;
import java.util.ArrayList;

public abstract class Plot<RecordType> {
  @NotNull public static final Color[] DEFAULT_COLORS = {
    ThemeColors.chartColor1, ThemeColors.chartColor2, ThemeColors.chartColor3, ThemeColors.chartColor4,
    ThemeColors.chartColor5, ThemeColors.chartColor6};

  @Nullable2 protected RecordSource<RecordType> source;

  @NotNull public final PlotStyle axis;

  @NotNull public final Color color;

  @NotNull public final String label;

  @Nullable2 public LabelPair labels;

  /**
   * A negative value means no override, and getLineWidth then falls back to the axis style's
   * width.
   */
  private float lineWidth = -1;

  @Nullable2 private Stroke stroke;

  /**
   * Only enabled has an initializer, so visible starts false and isVisible() returns false until
   * setVisible(true) is called.
   */
  private boolean visible, enabled = true;

  @NotNull private final ArrayList<PlotListener> listeners = new ArrayList(2);

  public Plot(@NotNull PlotStyle axis, @NotNull Color lineColor, @NotNull String label) {
    if (axis == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (lineColor == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (label == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    this.axis = axis;
    color = lineColor;
    this.label = Preconditions2.requireNonEmpty(label);
  }

  public abstract long valueAt(int n);

  public final @NotNull PlotStyle getAxis() {
    var result = axis;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  public final @NotNull Color getColor() {
    var result = color;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  public final float getLineWidth() {
    float width = lineWidth;
    // Example: with the default -1 the axis width is returned; after setLineWidth(2f) the result
    // is 2 whatever the axis says, and setLineWidth(0f) keeps a zero width.
    return width < 0 ? axis.getLineWidth() : width;
  }

  public void setLineWidth(float f) {lineWidth = f;}

  public final @Nullable2 Stroke getStroke() {return stroke;}

  public final void setStroke(@Nullable2 Stroke stroke) {this.stroke = stroke;}

  public final @NotNull String getLabel() {
    var result = label;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  public final boolean isVisible() {return visible;}

  public final void setVisible(boolean b) {visible = b;}

  /**
   * This overload stores the source, replacing any earlier one; it leaves the PlotListener list
   * untouched.
   */
  public void addListener(@NotNull RecordSource<RecordType> source) {
    if (source == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.source = source;
  }

  /** The records the plot reads, as addListener(RecordSource); DerivedSeries hands it on. */
  public void setSource(@NotNull RecordSource<RecordType> source) {
    addListener(source);
  }

  public final boolean isEnabled() {return enabled;}

  public final void setEnabled(boolean b) {
    enabled = b;
    notifyListeners();
  }

  /**
   * Walks the ArrayList with its fail-fast iterator, so a listener that adds or removes listeners
   * from inside onPlotChanged can make the loop throw ConcurrentModificationException.
   */
  private void notifyListeners() {
    var iterator = listeners.iterator();
    while (iterator.hasNext()) {
      var listener = iterator.next();
      listener.onPlotChanged(this);
    }
  }

  /**
   * Duplicates are not checked: a listener added twice receives each notification twice, and
   * removeListener takes away one occurrence per call.
   */
  public final void addListener(@NotNull Plot.PlotListener listener) {
    if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    listeners.add(listener);
  }

  public final void removeListener(@NotNull Plot.PlotListener listener) {
    if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    listeners.remove(listener);
  }

  public interface PlotListener {
    public void onPlotChanged(@NotNull Plot<?> eventSource);
  }
}
