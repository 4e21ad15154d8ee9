/*
 * Renders a numeric table cell: the value text right-aligned in the cell with an optional prefix
 * and suffix, plus an optional percentage figure at the right edge that may sit on a partly filled
 * background. createComponent reuses this one instance for every cell: setData clears the
 * per-value state, the subclass's applyValue refills it through the setters, and getPreferredSize
 * and paintComponent then read that state. getDisplayText formats the number by the ValueFormat
 * fixed at construction, and exporters read the same text through getText, getPlainText,
 * getCsvText and getPercentText. Hierarchy, layout, repaint, border and property-change calls do
 * nothing; TableComponentHooks callbacks throw.
 */
package com.alvero.ui;

import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.ColumnDefinition;
import com.alvero.ak.table.TableComponentHooks;
import com.alvero.laf.metal.Theme;
import com.alvero.ui.bar.PercentBar;
import com.alvero.ThreadLocalBuffers;
import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;
import com.alvero.util2.UnsupportedOsException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.plaf.UIResource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FormattedValue<T> extends JComponent implements ColumnDefinition<T>, TableComponentHooks {
  /**
   * Sentinel stored by clearBar; Long.MIN_VALUE keeps it apart from any real base, and both
   * getBarText and paintComponent treat it as "keep the slot but print nothing".
   */
  private static final long NO_BAR_BASE = Long.MIN_VALUE;
  /**
   * Cached "0 %" to "100 %" labels indexed by percent, so the common unsigned case in getBarText
   * builds no string; index 0 is filled but never read there, because 0 goes through the zero
   * branches.
   */
  private static final String[] percentLabels = new String[101];
  static { for (int i = percentLabels.length - 1; i >= 0; i--) percentLabels[i] = i + " %"; }

  /**
   * All-zero insets added to widths and offsets in getPreferredSize and paintComponent, so text
   * runs to the cell edges.
   */
  @NotNull private static final Insets borderInsets = new Insets(0, 0, 0, 0);

  /**
   * Pixel gap between the value text and the percentage slot; half of it also pads barScale.
   */
  private static final int GAP = 8;

  /** Shared instance returned by {@link #getPreferredSize()}. */
  @NotNull private static final Dimension preferredSize = new Dimension();

  /**
   * When true it is passed to formatCountSigned, positive percentages get a "+", and the bar slot
   * is measured for "+100 %".
   */
  public final boolean signed;
  /** A signed value's percent takes one more character ("+12%"), so its column is wider. */
  public final boolean wide;

  /**
   * Stored number, whose unit depends on scale (milliseconds for the MS_TO_SEC formats, tenths for
   * DIVIDE_BY_10_0); after setFraction it holds only the integer quotient.
   */
  private long myValue;
  /**
   * Ready-made text that overrides the formatted number in getDisplayText and getCsvText; set by
   * setValueText, and by setFraction for values below 1, and cleared by setValue.
   */
  @Nullable private String valueText;
  /**
   * Used only together with valueText: paintComponent gives override text the scheme colour when
   * this is false, and the default colour when it is true or null.
   */
  @Nullable private Boolean valueNegative;
  /**
   * False after setData until applyValue supplies a value; while false, measureText yields 0 and
   * paintComponent draws nothing.
   */
  private boolean hasValue;

  @Nullable private String prefix;
  @Nullable private String suffix;

  /**
   * Not cleared by setData, so only hasBar (which is reset there) decides whether the base left by
   * an earlier value is used.
   */
  private long barBase;
  /**
   * True once setBarBase or clearBar has run for the current value; it reserves the bar slot in
   * size and layout even when the base is the sentinel.
   */
  private boolean hasBar;
  /**
   * Reset to true by setData for every value, unlike barFilled, which keeps whatever was last set.
   */
  private boolean barHighlight = true;
  private boolean barFilled = true;

  /**
   * Colour scheme for the value text, chosen per value and reset to PLAIN_TEXT by setData; prefix
   * and percentage use the icon theme's colour instead.
   */
  @NotNull private Style colorScheme = Style.PLAIN_TEXT;

  private Font font;
  private FontMetrics fontMetrics;
  /**
   * Selection state copied from the CellState in createComponent; it picks the selected or
   * unselected shade from each Style.
   */
  private boolean highlighted;

  /**
   * The bar font, its metrics, the slot width, the scale and the threshold are all recomputed
   * together in setFont, so they always match the current font.
   */
  private Font barFont;
  private FontMetrics barFontMetrics;
  private int barTextWidth;
  private int barScale;
  private int barThreshold;

  /**
   * Fixed for the instance's lifetime; it drives both formatting in getDisplayText and the
   * colouring branch in paintComponent.
   */
  @NotNull private final ValueFormat scale;

  public FormattedValue() {
    this(false);
  }

  public FormattedValue(boolean signed) {
    this(signed, ValueFormat.VALUE_AS_IS);
  }

  public FormattedValue(@NotNull ValueFormat scale) {
    this(false, scale);
  }

  /**
   * wide simply mirrors signed, so both are fixed at construction.
   */
  public FormattedValue(boolean signed, @NotNull ValueFormat scale) {
    this.signed = signed;
    this.wide = signed;
    this.scale = scale;
    // setFont runs before updateUI, so fontMetrics and the bar geometry exist before any
    // measuring; updateUI then re-applies the label font only if the current font is a UIResource.
    setFont(FontDerivation.getLabelFont());
    updateUI();
  }

  /**
   * Final and also called from the constructor, so subclasses cannot hook it; each look-and-feel
   * change re-enables antialiasing and restores the label font.
   */
  @Override
  public final void updateUI() {
    super.updateUI();
    Painting.enableTextAntialiasing(this);
    if (getFont() instanceof UIResource) {
      // replace the look-and-feel font with the label font
      setFont(FontDerivation.getLabelFont());
    }
  }

  /** Applies a new value; called by {@link #setData(Object)} after the state is reset. */
  protected abstract void applyValue(@NotNull T value);

  @Nullable
  public final String getPrefix() {
    return prefix;
  }

  protected final void setPrefix(@Nullable String prefix) {
    // This check reads valueText, so setFraction must run before setPrefix for it to apply: when
    // the shown text is "< 0.1", a "≥ " or "≈ " prefix is dropped, while any other prefix is kept.
    if ("< 0.1".equals(valueText) && ("≥ ".equals(prefix) || "≈ ".equals(prefix))) {
      // drop the prefix for the "< 0.1" text
      this.prefix = null;
    }
    else {
      this.prefix = prefix;
    }
  }

  public final boolean hasValue() {
    return hasValue;
  }

  public final long getValue() {
    return myValue;
  }

  /**
   * Clears any override text so getDisplayText formats the number again.
   */
  public final void setValue(long value) {
    this.myValue = value;
    this.valueText = null;
    this.valueNegative = null;
    hasValue = true;
  }

  /**
   * myValue is still stored, so getValue and the percentage are computed from the real number
   * while valueText is what is shown.
   */
  public final void setValueText(long myValue, @NotNull String valueText, boolean valueNegative) {
    this.myValue = myValue;
    this.valueText = valueText;
    this.valueNegative = valueNegative;
    this.hasValue = true;
  }

  /**
   * Stores the integer quotient and, only for 0 < numerator < denominator, replaces the shown text
   * with one truncated decimal: 7/20 gives 70/20 = 3 and "0.3", and 3/40 gives 30/40 = 0 and "<
   * 0.1". Other cases show the formatted quotient, e.g. 45/20 shows 2. A zero denominator throws
   * ArithmeticException from the division.
   */
  protected final void setFraction(long numerator, long denominator) {
    myValue = numerator / denominator;
    valueText = null;
    valueNegative = null;
    if (numerator > 0 && numerator < denominator) {
      long frac = numerator * 10L / denominator;
      // With the numerator below the denominator the tenth digit must lie in 0..9; these checks
      // call Checks.fail if numerator * 10 / denominator leaves that range.
      if (frac < 0) Checks.fail();
      if (frac >= 10) Checks.fail();
      valueText = frac == 0 ? "< 0.1" : "0." + frac;
    }
    hasValue = true;
  }

  @Nullable
  public final String getSuffix() {
    return suffix;
  }

  protected final void setSuffix(@Nullable String suffix) {
    this.suffix = suffix;
  }

  public final boolean hasBar() {
    return hasBar;
  }

  /**
   * @param barBase the base the value's percentage is computed against;
   *                0 shows 100 %
   */
  protected final void setBarBase(long barBase) {
    this.barBase = barBase;
    hasBar = true;
  }

  /** Hides the percentage while keeping its space in the layout. */
  protected final void clearBar() {
    setBarBase(NO_BAR_BASE);
  }

  private boolean isBarBaseUnset() {
    return barBase == NO_BAR_BASE;
  }

  /** Sets the color scheme for the current value. */
  public void setColorScheme(@NotNull Style colorScheme) {
    this.colorScheme = colorScheme;
  }

  @Nullable
  public final String getValueText() {
    return valueText;
  }

  @NotNull
  public final String getDisplayText() {
    // Override text from setValueText or setFraction wins over every scale, including HIDE_VALUE.
    if (valueText != null) {
      return valueText;
    }
    else {
      switch (scale) {
        case VALUE_AS_IS:
          return ValueFormatter2.formatCountSigned(myValue, signed);
        case MS_TO_SEC_0:
          // Whole seconds are formatted with the sign rule, and the fraction is appended from the
          // full millisecond count; e.g. 12345 ms puts formatCountSigned(12) first.
          return ValueFormatter2.formatCountSigned(myValue / 1000L, signed) + ValueFormatter2.formatTenths(myValue);
        case MS_TO_SEC_000:
          return ValueFormatter2.formatCountSigned(myValue / 1000L, signed) + ValueFormatter2.formatMillisFraction(myValue);
        case DIVIDE_BY_10_0:
          // The value is stored in tenths: 1234 is formatted as 123, followed by formatLastDigit's
          // rendering of the final digit.
          return ValueFormatter2.formatCountSigned(myValue / 10L, signed) + ValueFormatter2.formatLastDigit(myValue);
        case HIDE_VALUE:
          return "";
        default:
          // Reached only for a ValueFormat constant that is not handled above.
          throw new UnsupportedOsException(scale);
      }
    }
  }

  /** The value as shown, under the names the exporters use. */
  @NotNull
  public final String getText() {
    return getDisplayText();
  }

  @NotNull
  public final String getPlainText() {
    return getDisplayText();
  }

  /** A plain count as the bare number (no digit grouping) for CSV, or null where the shown text serves. */
  @Nullable
  public final String getCsvText() {
    // For 1234567 under VALUE_AS_IS this returns "1234567"; fraction or override text, other
    // scales, or no value return null.
    return hasValue && valueText == null && scale == ValueFormat.VALUE_AS_IS ? Long.toString(myValue) : null;
  }

  public final boolean hasPercent() {
    return !getBarText().isEmpty();
  }

  @NotNull
  public final String getPercentText() {
    return getBarText();
  }

  @NotNull
  public final String getBarText() {
    // No percentage when neither setBarBase nor clearBar has run for this value, or when clearBar
    // stored the sentinel.
    if (!(hasBar && !isBarBaseUnset())) return "";
    // A zero base is shown as 100 % rather than being passed to computePercent.
    int percent = barBase == 0 ? 100 : PercentBar.computePercent(myValue, barBase);
    // Unsigned 1..100 comes from the cached labels; 0, negatives, values above 100 and every
    // signed value are built below.
    if (!signed && percent >= 1 && percent <= 100) {
      return percentLabels[percent];
    }
    else {
      // A non-zero value whose percentage comes out 0 keeps its sign, shown as "-0 %" when
      // negative and as "+0 %" when positive and signed, so it reads differently from a true zero.
      if (percent == 0 && myValue != 0) {
        return !signed
                   ? myValue < 0 ? "-0 %" : "0 %"
                   : myValue < 0 ? "-0 %" : "+0 %";
      }
      else if (percent == 0) {
        return "0 %";
      }
      else {
        // Signed positive percentages get a leading "+", e.g. 37 becomes "+37 %"; an unsigned 150
        // becomes "150 %".
        StringBuilder buffer = ThreadLocalBuffers.getBuilder();
        if (signed && percent > 0) buffer.append("+");
        return buffer.append(percent).append(" %").toString();
      }
    }
  }

  /**
   * Returns this same instance for every cell, so what it holds is only the cell that was loaded
   * last.
   */
  @Override
  @NotNull
  public final JComponent createComponent(@NotNull CellState<? extends T> cellState) {
    // establish scheme
    highlighted = cellState.selected;

    // apply the cell's value
    setData(cellState.value);

    return this;
  }

  @Override
  @NotNull
  public final ColumnDefinition.VerticalAlignment getVerticalAlignment() {
    return ColumnDefinition.VerticalAlignment.FILL;
  }

  /** setData under the name the exporters use to load a row before reading its texts. */
  public final void setValue(@NotNull T value) {
    setData(value);
  }

  /**
   * Changes cell's value and resets prefix/suffix/bar state and color.
   * May set properties {@link #hasValue} and {@link #hasBar}.
   * Triggers {@link #applyValue(Object)} in between.
   */
  public final void setData(@NotNull T value) {
    // reset state
    hasValue = false;
    // barBase and barFilled are not reset here, so applyValue must call setBarBase or clearBar to
    // show a percentage for this value.
    hasBar = false;
    barHighlight = true;
    prefix = null;
    suffix = null;
    colorScheme = Style.PLAIN_TEXT;

    // associate value with cell
    applyValue(value);
  }

  @Override
  public final Dimension getPreferredSize() {
    // Width is prefix plus text plus suffix (zero without a value), then the gap and bar slot
    // whenever hasBar is set, even if clearBar hid the figure.
    int width = borderInsets.left + measureText(getDisplayText());
    if (hasBar) {
      width += GAP;
      width += barTextWidth;
    }
    width += borderInsets.right;
    // The static Dimension is overwritten on every call, so a caller that keeps the result later
    // sees the size of whichever cell was measured next.
    preferredSize.width = width;

    // Height is one line of the value font; the bar font is not considered.
    preferredSize.height = borderInsets.top + fontMetrics.getHeight() + borderInsets.bottom;
    return preferredSize;
  }

  private int measureText(@NotNull String s) {
    int width = 0;
    if (hasValue) {
      if (prefix != null) width += fontMetrics.stringWidth(prefix);
      width += fontMetrics.stringWidth(s);
      if (suffix != null) width += fontMetrics.stringWidth(suffix);
    }
    return width;
  }

  @Override
  protected final void paintComponent(Graphics g) {
    // An empty cell paints nothing, not even the percentage.
    if (!hasValue) return;

    // compute layout
    int width = getWidth();
    int height = getHeight();

    // paint text
    Theme.GenericIconTheme iconTheme = Theme.iconTheme;
    Color defColor = iconTheme.style.forSelected(highlighted).getBaseColor();
    g.setFont(font);
    // Text is right-aligned: start at the right edge, step left past the bar slot and gap, then
    // past the full prefix + text + suffix width, and draw from there rightward.
    int along = width - borderInsets.right;
    if (hasBar) along -= barTextWidth + GAP;
    String s = getDisplayText();
    along -= measureText(s);
    // Baseline that centres one text line vertically: height 20, line height 14 and ascent 11 give
    // 3 + 11 = 14.
    int across = (height - fontMetrics.getHeight()) / 2 + fontMetrics.getAscent();
    if (prefix != null) {
      g.setColor(defColor);
      Painting.drawStringUnderlined(this, g, prefix, -1, along, across);
      along += fontMetrics.stringWidth(prefix);
    }
    Color valColor = colorScheme.forSelected(highlighted).getBaseColor();
    // Under VALUE_AS_IS the scheme colour marks a non-zero computed value, or override text whose
    // valueNegative is false; zero and other override text use the default colour.
    if (scale == ValueFormat.VALUE_AS_IS) {
      // color value in a different color, if non-zero
      if ((myValue != 0L && valueText == null) || (valueText != null && valueNegative != null && !valueNegative)) {
        g.setColor(valColor);
      }
      else {
        g.setColor(defColor);
      }
      Painting.drawStringUnderlined(this, g, s, -1, along, across);
      along += fontMetrics.stringWidth(s);
    }
    else if (scale == ValueFormat.MS_TO_SEC_0 || scale == ValueFormat.DIVIDE_BY_10_0) {
      // paint value
      if (s.startsWith("0.")) {
        // Text beginning "0." has a whole part of zero and is drawn in the default colour;
        // anything else, including "< 0.1" override text, takes the scheme colour.
        g.setColor(defColor);
      }
      else {
        g.setColor(valColor);
      }
      Painting.drawStringUnderlined(this, g, s, -1, along, across);
      along += fontMetrics.stringWidth(s);
    }
    else if (scale == ValueFormat.MS_TO_SEC_000) {
      // paint value
      int index = s.lastIndexOf('.');
      // This format needs a '.' in the text to split the whole seconds from the fraction;
      // Checks.fail is called if the text has none.
      if (index == -1) Checks.fail();
      Color color = "0".equals(s.substring(0, index)) ? defColor : valColor;
      g.setColor(color);
      Painting.drawStringUnderlined(this, g, s.substring(0, index), -1, along, across);
      along += fontMetrics.stringWidth(s.substring(0, index));
      // paint fraction
      g.setColor(defColor);
      Painting.drawStringUnderlined(this, g, s.substring(index), -1, along, across);
      along += fontMetrics.stringWidth(s.substring(index));
      // Restores the whole-part colour so the suffix below matches it rather than the fraction.
      g.setColor(color);
    }
    else if (scale == ValueFormat.HIDE_VALUE) {
      // Painting a present value under HIDE_VALUE is routed to MathUtils.unreachable.
      MathUtils.unreachable();
    }
    else {
      throw new UnsupportedOsException(scale);
    }
    // The suffix inherits whatever colour the value branch left set.
    if (suffix != null) {
      Painting.drawStringUnderlined(this, g, suffix, -1, along, across);
    }

    // paint "N %" bar
    if (!(hasBar && !isBarBaseUnset())) return;
    // The percentage is right-aligned to the cell edge in the bar font and centred on that font's
    // line height, independently of where the value text ended.
    s = getBarText();
    along = width - borderInsets.right - barFontMetrics.stringWidth(s);
    across = (height - barFontMetrics.getHeight()) / 2 + barFontMetrics.getAscent();
    g.setFont(barFont);
    // Here a non-positive base counts as full, so barBase 0 fills as 100.
    int percentage = barBase > 0 ? PercentBar.computePercent(myValue, barBase) : 100;
    // Below barThreshold the fill would be under about one pixel, so the figure is drawn plain;
    // barHighlight false also forces plain text.
    if (!barHighlight || percentage < barThreshold) {
      // paint number without background
      g.setColor(defColor);
      Painting.drawStringUnderlined(this, g, s, -1, along, across);
    }
    else {
      // paint number on a colored background
      if (barFilled) {
        // filled background
        Color fillColor = iconTheme.errorPair;
        g.setColor(fillColor);
        // The fill grows leftward from the right edge in proportion to the percentage, capped at
        // 100: barScale 48 and 50 % give 24 px, leaving one pixel free at the top and bottom.
        int fillWidth = MathUtils.round(barScale / 100.0 * Math.min(100, percentage));
        g.fillRect(width - fillWidth, 1, fillWidth, height - 1 - 1);
        // The figure is drawn with the default and info colours and the fill's left edge as the
        // point where the clipped draw switches between them.
        Painting.drawStringUnderlinedClipped(this, g, s, -1, along, across, defColor, iconTheme.infoPair, width - fillWidth);
      }
      else {
        // plain number
        g.setColor(defColor);
        Painting.drawStringUnderlined(this, g, s, -1, along, across);
      }
    }
  }

  public final boolean isBarHighlight() {
    return barHighlight;
  }

  /** Set to false to suppress highlighting of the percentage figure. */
  public final void setBarHighlight(boolean barHighlight) {
    this.barHighlight = barHighlight;
  }

  public final boolean isBarFilled() {
    return barFilled;
  }

  /** Set to false to paint the percentage number without the background fill. */
  public void setBarFilled(boolean barFilled) {
    this.barFilled = barFilled;
  }

  @NotNull
  public final Font getFont2() {
    return font;
  }

  @NotNull
  public final Font getBarFont() {
    return barFont;
  }

  @Override
  public final void setFont(@NotNull Font font) {
    super.setFont(font);
    this.font = font;
    fontMetrics = getFontMetrics(font);

    // derive the bar font
    barFont = FontDerivation.applyStyle(font, FontKeys.LEVEL_1);
    // compute bar geometry
    barFontMetrics = getFontMetrics(barFont);
    // The slot is sized for the widest label this instance can show; if "100 %" measures 44 px,
    // barScale is 44 + 4 = 48.
    barTextWidth = barFontMetrics.stringWidth(signed ? "+100 %" : "100 %");
    barScale = barTextWidth + GAP / 2;
    // Smallest percentage whose fill reaches about one pixel: barScale 48 gives round(100 / 48) =
    // 2, so 1 % is drawn unfilled.
    barThreshold = MathUtils.round(100.0 / barScale);
  }

  // SUPPRESS BEHAVIOR

  @Override
  public final void addNotify() {
    // never
  }

  /**
   * Together with the no-ops around it, this keeps the component out of the usual Swing life
   * cycle: parent notification, layout, repaint requests, border painting, drop targets and
   * property-change events all do nothing.
   */
  @Override
  public final void removeNotify() {
    // never
  }

  @Override
  protected final void paintChildren(Graphics g) {
    // never
  }

  @Override
  public final void validate() {
    // never
  }

  @Override
  public final void invalidate() {
    // never
  }

  @Override
  public final void revalidate() {
    // never
  }

  @Override
  public void repaint() {
    // never
  }

  @Override
  public final void repaint(Rectangle r) {
    // never
  }

  @Override
  public final void repaint(long tm, int x, int y, int width, int height) {
    // never
  }

  @Override
  protected void paintBorder(Graphics g) {
    // never
  }

  @Override
  public final DropTarget getDropTarget() {
    // never
    return null;
  }

  @Override
  public final void addPropertyChangeListener(PropertyChangeListener listener) {
    // never
  }

  @Override
  public final void removePropertyChangeListener(PropertyChangeListener listener) {
    // never
  }

  @Override
  public final void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    // never
  }

  @Override
  protected final void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    // never
  }

  // TableComponentHooks callbacks are not supported

  @Override
  public void onLayout() {
    // Every TableComponentHooks callback here throws, so a table using this column must not route
    // those hooks to it.
    throw new UnsupportedOperationException();
  }

  @Override
  public void onShow() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void onHide() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void onDetach() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void onAttach() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void paintOverlay(Graphics g) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void paintBorder2(Graphics g) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void onRefresh() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setClipBounds(Rectangle clip) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void onEvent(long id, int x, int y, int clickCount, int button) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void notifyChange(String id, Object prevValue, Object newValue) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void addPropertyListener(PropertyChangeListener listener) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void removePropertyListener(PropertyChangeListener listener) {
    throw new UnsupportedOperationException();
  }

  @Override
  public DropTarget getDropTarget2() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setFlags(String id, boolean prevValue, boolean newValue) {
    throw new UnsupportedOperationException();
  }
}
