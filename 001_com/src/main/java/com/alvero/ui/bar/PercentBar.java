/*
 * Renders one percentage cell: setValues stores a value and a maximum and caches the integer
 * percent, getLabel turns that percent into text, and paintComponent fills a bar anchored at the
 * right edge and draws the label right-aligned over it. A maximum of zero or less marks the bar
 * unbounded, which yields an empty label and paints nothing. The preferred size is re-measured
 * from the widest expected label when the font is reloaded or signed mode changes, and the same
 * Dimension object is returned on every call. Swing notification, repaint and listener methods are
 * overridden to do nothing, and export supports only plain text.
 */
package com.alvero.ui.bar;

import com.alvero.ui.FontVariant;
import com.alvero.ui.Fonts;
import com.alvero.ui.UiScale;
import com.alvero.ui.PaintUtils;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.export.ExportFormat;
import com.alvero.export.Exportable;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.table.RendererComponent;
import com.alvero.util2.MathUtils;
import com.alvero.util2.UnsupportedOsException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Paints a right-aligned percentage label over a bar filled from the right edge.
 * <p>Used in {@link ValueBarComponent}.
 */
public final class PercentBar extends JComponent implements RendererComponent, Exportable {
  /**
   * Holds the labels for percents 0 to 100 so the common unsigned case in getLabel needs no string
   * building; index i holds i followed by '%'.
   */
  private static final String[] PERCENT_LABELS = new String[101];

  static {
    // fill cache
    for (int i = PERCENT_LABELS.length - 1; i >= 0; i--) {
      PERCENT_LABELS[i] = i + "%";
    }
  }

  /**
   * Kept besides the percent so a nonzero value whose percent is 0 can still show its sign, as
   * "-0%" or "+0%".
   */
  private long myValue;
  private long max;
  /**
   * Cached by setValues; it stays 0 while the bar is unbounded.
   */
  private int percent;
  private boolean signed;
  private boolean showBar = true;
  private boolean selected;

  private Font font;

  private FontMetrics metrics;
  /**
   * Returned as is by getPreferredSize, so callers must not modify it.
   */
  @NotNull private final Dimension size = new Dimension();

  /**
   * Smallest absolute percent for which the bar is painted.
   */
  private int minBarPercent;

  public PercentBar() {
    updateUI();
  }

  public final boolean isUnbounded() {
    return max <= 0;
  }

  public final void setValues(long myValue, long max) {
    this.myValue = myValue;
    this.max = max;
    // Skipping computePercent for a non-positive maximum leaves percent at 0, so setValues(-1, -1)
    // gives an unbounded bar with a zero percent.
    this.percent = max > 0 ? computePercent(myValue, max) : 0;
  }

  @Override
  public final void updateUI() {
    super.updateUI();
    font = Fonts.derive(Fonts.getBaseFont(), FontVariant.PERCENT);
    metrics = getFontMetrics(font);
    updateSize();

    // Percent below which the bar would be about a pixel or less wide at the preferred width; for
    // a width of 50 this is 100 / 50 = 2.
    minBarPercent = MathUtils.roundToInt(100. / size.width);

    PaintUtils.enableTextAntialiasing(this);
  }

  private void updateSize() {
    // Sized for the widest usual label, with room for the plus sign only in signed mode.
    final int w = metrics.stringWidth(signed ? "+100%" : "100%");
    size.width = UiScale.toPixels(0.5) + w;
    size.height = metrics.getHeight();
  }

  public final boolean isSelected() {
    return selected;
  }

  public final void setSelected(boolean selected) {
    this.selected = selected;
  }

  public final boolean isSigned() {
    return signed;
  }

  public final void setSigned(boolean signed) {
    // Returns early when nothing changes, so the font is not measured again.
    if (this.signed == signed) return;
    this.signed = signed;
    updateSize();
  }

  public final boolean isShowBar() {
    return showBar;
  }

  public final void setShowBar(boolean showBar) {
    this.showBar = showBar;
  }

  /**
   * Percent of {@code value} relative to {@code max}, without the '%' sign.
   */
  public static int computePercent(long value, long max) {
    return ValueFormatter2.computeRatioPercent(value, max, true);
  }

  @NotNull
  final String getLabel() {
    if (isUnbounded()) {
      return "";
    }
    final int percent = this.percent;
    final boolean signed = this.signed;
    // Labels outside 1..100, and all signed labels, are built on demand; appending a negative int
    // already writes its minus sign, so only positive signed values get a '+', as in "+5%", while
    // -5 gives "-5%" and 150 gives "150%".
    if (signed || percent < 1 || percent > 100) {
      if (percent != 0) {
        final StringBuilder b = com.alvero.ThreadLocalBuffers.getBuilder();
        if (signed && percent > 0) {
          b.append('+');
        }
        return b.append(percent).append('%').toString();
      }
      // Reached only when percent is 0, which also covers 0 in signed mode, since PERCENT_LABELS
      // would show no sign.
      if (myValue == 0) return "0%";
      if (signed) {
        return myValue < 0 ? "-0%" : "+0%";
      } else {
        return myValue < 0 ? "-0%" : "0%";
      }
    }
    return PERCENT_LABELS[percent];
  }

  @Override
  public Dimension getPreferredSize() {
    return size;
  }

  @Override
  protected void paintChildren(Graphics g) {

  }

  @Override
  protected void paintComponent(Graphics g) {
    if (isUnbounded()) return;
    final String label = getLabel();
    final int width = getWidth();
    final int height = getHeight();
    final int labelX = width - metrics.stringWidth(label);
    // Centres the text line vertically: with a height of 20, a font height of 14 and an ascent of
    // 11 the baseline is (20 - 14) / 2 + 11 = 14.
    final int labelY = (height - metrics.getHeight()) / 2 + metrics.getAscent();
    g.setFont(font);
    final Theme.GenericIconTheme theme = Theme.iconTheme;
    final Color color = theme.labelStyle.forSelected(selected).getBaseColor();
    // Bars narrower than minBarPercent are skipped and the label is drawn alone in the plain
    // colour.
    if (showBar && Math.abs(percent) >= minBarPercent) {
      g.setColor(theme.barColor);
      // The bar grows leftward from the right edge: at width 60 and 25 percent it is 15 pixels
      // wide and starts at x 45.
      final int barWidth = MathUtils.roundToInt((width / 100.) * percent);
      final int barX = width - barWidth;
      g.fillRect(barX, 0, barWidth, height);
      // The bar is filled first so the label is drawn on top of it; both colours and the bar start
      // are passed to the two-tone drawing.
      PaintUtils.drawTwoToneText(this, g, label, -1, labelX, labelY, color, theme.labelOnBarColor, barX);
    } else {
      g.setColor(color);
      PaintUtils.drawText(this, g, label, -1, labelX, labelY);
    }
  }

  /**
   * These overrides and the empty renderer* callbacks below turn the usual Swing notification,
   * layout, repaint, drop target and property-change calls into no-ops.
   */
  @Override
  public void rendererAddNotify() {
  }

  @Override
  public void addNotify() {
  }

  @Override
  public void rendererRemoveNotify() {
  }

  @Override
  public void removeNotify() {
  }

  @Override
  public void rendererValidate() {
  }

  @Override
  public void validate() {
  }

  @Override
  public void rendererInvalidate() {
  }

  @Override
  public void invalidate() {
  }

  @Override
  public void rendererRevalidate() {
  }

  @Override
  public void revalidate() {
  }

  @Override
  public void rendererPaintBorder(Graphics g) {
  }

  @Override
  protected void paintBorder(Graphics g) {
  }

  @Override
  public void rendererPaintChildren(Graphics g) {
  }

  @Override
  public void rendererRepaint() {
  }

  @Override
  public void repaint() {
  }

  @Override
  public void rendererRepaint(Rectangle r) {
  }

  @Override
  public void repaint(Rectangle r) {
  }

  @Override
  public void rendererRepaint(long tm, int x, int y, int width, int height) {
  }

  @Override
  public void repaint(long tm, int x, int y, int width, int height) {
  }

  @Override
  public DropTarget rendererGetDropTarget() {
    return null;
  }

  @Override
  public synchronized DropTarget getDropTarget() {
    return null;
  }

  @Override
  public void rendererAddPropertyChangeListener(PropertyChangeListener listener) {
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
  }

  @Override
  public void rendererRemovePropertyChangeListener(PropertyChangeListener listener) {
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
  }

  @Override
  public void rendererFirePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
  }

  @Override
  public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
  }

  @Override
  public void rendererFirePropertyChange(String propertyName, Object oldValue, Object newValue) {
  }

  @Override
  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
  }

  /**
   * Only TXT is supported; every other format throws UnsupportedOsException.
   */
  @Override
  public final void appendTo(@NotNull ExportFormat osType, @NotNull StringBuilder b) {
    switch (osType) {
      case TXT:
        appendLabel(b);
        return;
    }
    throw new UnsupportedOsException(osType);
  }

  @Override
  public int getMaxWidth() {
    // This component does not report a maximum width; calling this throws.
    throw new UnsupportedOperationException();
  }

  /**
   * An unbounded bar appends nothing, since its label is empty.
   */
  private void appendLabel(@NotNull StringBuilder b) {
    b.append(getLabel());
  }
}
