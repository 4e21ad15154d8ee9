/*
 * Shows a ratio as right-aligned percent text, with an optional filled bar behind it, for use as a
 * lightweight cell renderer. setValues stores the raw numbers and caches the rounded percent.
 * formatText turns that percent into text, and both painting and text export use it, so the screen
 * and the export agree. updateUI must run before painting or measuring, because it sets the font,
 * metrics, preferred size and bar threshold. A total at or below zero leaves the component unset,
 * and then it paints and exports nothing.
 */
package com.alvero.ui.tree.cells;

import com.alvero.ThreadLocalBuffers;
import com.alvero.annotations.NotNull;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.ui.DefaultFonts;
import com.alvero.ui.DpiScale;
import com.alvero.ui.FontModifier;
import com.alvero.ui.PaintUtils;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ui.tree.LightweightComponent;
import com.alvero.ae.treetable.ExportFormat;
import com.alvero.ae.treetable.FormattedAppendable;
import com.alvero.ae.ai.button.ThemeColors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

public final class PercentBar extends JComponent implements LightweightComponent, FormattedAppendable {
  /**
   * Holds the strings "0%" to "100%", indexed by percent, so the common unsigned case in
   * formatText returns a ready string without building one.
   */
  private static final String[] percentTexts = new String[101];

  static {
    for (int i = percentTexts.length - 1; i >= 0;  i--) {
      percentTexts[i] = i + "%";
    }
  }

  /**
   * The raw numerator and denominator. A total at or below zero marks the bar as unset, which
   * suppresses text, bar and export output.
   */
  private long myValue;
  private long total;

  /**
   * Cached by setValues so that painting and formatting don't recompute it.
   */
  private int percent;
  private boolean showSign;
  private boolean showBar = true;
  private boolean inverted;

  private Font font;
  private FontMetrics metrics;
  /**
   * Preferred size, computed by updateTextSize and handed out directly by getPreferredSize.
   */
  @NotNull
  private final Dimension textSize = new Dimension();

  // measured in percents
  private int threshold;

  public PercentBar() {
    updateUI();
  }

  public final boolean isUnset() {
    return total <= 0;
  }

  public final void setValue(long myValue, long total) { setValues(myValue, total); }

  /**
   * computePercent is only reached with a positive total. Any other total leaves percent at 0.
   */
  public final void setValues(long myValue, long total) {
    this.myValue = myValue;
    this.total = total;
    percent = total > 0 ? computePercent(myValue, total) : 0;
  }

  @Override
  public final void updateUI() {
    super.updateUI();

    // Order matters: metrics depend on the font, the text size depends on the metrics, and the
    // threshold depends on the text size.
    font = DefaultFonts.derive(DefaultFonts.getDefault(), FontModifier.SMALL);
    metrics = getFontMetrics(font);

    updateTextSize();

    // Smallest percent whose bar is about one pixel wide at the preferred width. With
    // textSize.width 50, 100 / 50 gives 2, so a 1% bar is not drawn.
    threshold = Utils.roundToInt(100D / textSize.width);
    PaintUtils.enableTextAntialiasing(this);
  }

  private void updateTextSize() {
    int textWidth = metrics.stringWidth(showSign ? "+100%" : "100%");
    // Fits "100%", or "+100%" when signs are shown, plus a small scaled margin, so a percent from
    // 0 to 100 fits at the preferred width.
    textSize.width = DpiScale.scale(0.5) + textWidth;
    textSize.height = metrics.getHeight();
  }

  public final boolean isInverted() {
    return inverted;
  }

  public final void setInverted(boolean inverted) {
    this.inverted = inverted;
  }

  public final boolean isShowSign() {
    return showSign;
  }

  public final void setShowSign(boolean showSign) {
    if (this.showSign == showSign) {
      return;
    }

    this.showSign = showSign;

    // The widest text gains a '+' when signs are shown, so the preferred width is recomputed.
    updateTextSize();
  }

  public final boolean isShowBar() {
    return showBar;
  }

  public final void setShowBar(boolean showBar) {
    this.showBar = showBar;
  }

  public static int computePercent(long myValue, long total) {
    return TimeLabels.percentOf(myValue, total, true);
  }

  @NotNull
  final String formatText() {
    if (isUnset()) {
      // No positive total to compute percents from
      return "";
    }

    int percent = this.percent;
    // The cache covers only unsigned 1 to 100. Signed output, zero and out-of-range values are
    // built here: with showSign, 25 gives "+25%", and -3 gives "-3%" through the number's own
    // sign.
    if (showSign || percent < 1 || percent > 100) {
      if (percent == 0) {
        // Either exactly zero or a value that rounds to zero
        if (myValue == 0) {
          return "0%";
        } else {
          // A nonzero value whose percent is 0 keeps its sign so it isn't mistaken for an exact
          // zero. A negative value always gives "-0%", while a positive one gets "+0%" only when
          // signs are shown.
          if (showSign) {
            return (myValue < 0 ? "-0%" : "+0%");
          } else {
            return (myValue < 0 ? "-0%" : "0%");
          }
        }
      }

      StringBuilder builder = ThreadLocalBuffers.getStringBuilder();
      if (showSign && percent > 0) {
        builder.append('+');
      }
      return builder.append(percent).append('%').toString();
    }

    return percentTexts[percent];
  }

  @Override
  protected void paintChildren(Graphics g) {
    // No children
  }

  @Override
  public Dimension getPreferredSize() {
    // Returns the field itself rather than a copy. ValueCell only reads it, and callers must not
    // modify it.
    return textSize;
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (isUnset()) {
      // No positive total to compute percents from
      return;
    }

    final String str = formatText();
    final int width = getWidth();
    final int height = getHeight();
    int textWidth = metrics.stringWidth(str);
    // The text is right-aligned and its baseline centred. With height 20, font height 14 and
    // ascent 11, textY is 3 + 11 = 14.
    int textX = width - textWidth;
    int textY = (height - metrics.getHeight()) / 2 + metrics.getAscent();

    g.setFont(font);

    ThemeColors.ErrorPalette palette = ThemeColors.errorPalette;
    Color textColor = palette.errorIcon.select(inverted).getColor();

    // Math.abs lets a negative percent pass the threshold test the same way a positive one does.
    if (showBar && Math.abs(percent) >= threshold) {
      g.setColor(palette.errorBackground);

      // The bar grows leftward from the right edge. A width of 80 at 25% gives barWidth 20 and
      // barX 60.
      int barWidth = Utils.roundToInt(width / 100D * percent);
      int barX = width - barWidth;
      g.fillRect(barX, 0, barWidth, height);

      // The text drawing receives both the normal text colour and the palette's errorText colour,
      // along with barX, the bar's left edge.
      PaintUtils.drawTwoToneText(
        this,
        g,
        str,
        -1,
        textX,
        textY,
        textColor,
        palette.errorText,
        barX);
    } else {
      g.setColor(textColor);

      PaintUtils.drawText(
        this,
        g,
        str,
        -1,
        textX,
        textY);
    }
  }

  @Override
  public final void appendTo(
    @NotNull ExportFormat format,
    @NotNull StringBuilder builder
  ) {
    // Only plain text is supported, and any other format throws. ValueCell always asks for TXT.
    if (format == ExportFormat.TXT) {
      appendText(builder);
    } else {
      throw new UnexpectedValueException(format);
    }
  }

  @Override
  public int getPreferredWidth() {
    throw new UnsupportedOperationException();
  }

  private void appendText(@NotNull StringBuilder builder) {
    builder.append(formatText());
  }

  // Used only as a renderer: container, repaint and property change machinery is turned off

  @Override
  public void overridesAddNotify() {}

  /**
   * Because these are empty, adding this component to a parent, as ValueCell does, does no
   * per-display setup.
   */
  @Override
  public void addNotify() {}

  @Override
  public void overridesRemoveNotify() {}

  @Override
  public void removeNotify() {}

  @Override
  public void overridesValidate() {}

  @Override
  public void validate() {}

  @Override
  public void overridesInvalidate() {}

  @Override
  public void invalidate() {}

  @Override
  public void overridesRevalidate() {}

  @Override
  public void revalidate() {}

  @Override
  public void overridesPaintBorder(Graphics g) {}

  @Override
  protected void paintBorder(Graphics g) {}

  @Override
  public void overridesPaintChildren(Graphics g) {}

  @Override
  public void overridesRepaint() {}

  @Override
  public void repaint() {}

  @Override
  public void overridesRepaint(Rectangle rectangle) {}

  @Override
  public void repaint(Rectangle rectangle) {}

  @Override
  public void overridesRepaint(long time, int x, int y, int width, int height) {}

  @Override
  public void repaint(long time, int x, int y, int width, int height) {}

  @Override
  public DropTarget overridesGetDropTarget() {
    return null;
  }

  /**
   * Reports no drop target, so no drop target is ever returned for this renderer.
   */
  @Override
  public synchronized DropTarget getDropTarget() {
    return null;
  }

  @Override
  public void overridesAddPropertyChangeListener(PropertyChangeListener listener) {}

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {}

  @Override
  public void overridesRemovePropertyChangeListener(PropertyChangeListener listener) {}

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {}

  @Override
  public void overridesFirePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}

  @Override
  public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}

  @Override
  public void overridesFirePropertyChange(String propertyName, Object oldValue, Object newValue) {}

  /**
   * Property changes made through inherited setters, such as setFont, notify no listeners.
   */
  @Override
  protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}
}
