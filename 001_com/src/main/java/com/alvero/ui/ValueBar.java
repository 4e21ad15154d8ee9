/*
 * Renders one table cell as a right-aligned number, optionally followed by a percentage of a total
 * drawn over a proportional bar. A host calls createComponent per cell, and setData resets the
 * per-row fields and sends the row down the apply chain. There a subclass fills the value, text,
 * prefix, suffix, total and style through the protected setters. getPreferredSize and
 * paintComponent both lay out from the right edge using the fonts and widths cached by setFont, so
 * measured and painted widths agree. One instance serves every cell, and the emptied Swing
 * notification methods keep that reuse from causing repaints, layout or property events.
 */
package com.alvero.ui;

import com.alvero.ThreadLocalBuffers;
import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ui.tree.ComponentHooks;
import com.alvero.ae.tree.CellRenderer;
import com.alvero.ui.tree.cells.PercentBar;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;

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

public abstract class ValueBar<T> extends JComponent implements CellRenderer<T>, ComponentHooks {
    private static final long NO_TOTAL = Long.MIN_VALUE;
    /**
     * Prebuilt labels "0 %" to "100 %", indexed by percent, so unsigned percentages in that range
     * need no new string.
     */
    private static final String[] percentLabels = new String[101];

    static {
        for (int i = percentLabels.length - 1; i >= 0; i--) {
            percentLabels[i] = i + " %";
        }
    }

    /**
     * Zero on every side, so the text and the percent column run to the component edges.
     */
    @NotNull
    private static final Insets padding = new Insets(0, 0, 0, 0);

    private static final int GAP = 8;
    /**
     * One Dimension shared by all bars and returned from getPreferredSize, so a caller must use or
     * copy the size before any bar is measured again.
     */
    @NotNull
    private static final Dimension sizeCache = new Dimension();

    /**
     * Passed to the number formatter. formatPercent uses it to add "+" to positive percentages,
     * and setFont reads it to size the percent column.
     */
    public final boolean signed;
    private long myValue;
    /**
     * When non-null, this text is shown instead of the formatted number. setValue clears it, and
     * setRatio may set it for fractions below one.
     */
    @Nullable
    private String valueText;
    /**
     * Null means unset; only an explicit false from setTextValue lets a text value take the style
     * color in VALUE_AS_IS mode.
     */
    @Nullable
    private Boolean exact;
    private boolean hasValue;
    @Nullable
    private String prefix;
    @Nullable
    private String suffix;
    /**
     * hasTotal true while total is Long.MIN_VALUE marks a cleared total. The percent column is
     * still reserved by size and layout, but no percentage is drawn.
     */
    private long total;
    private boolean hasTotal;
    private boolean barVisible = true;
    private boolean barFilled = true;
    @NotNull
    private TextStyle colorStyle = TextStyle.DEFAULT;
    private Font baseFont;
    private FontMetrics baseMetrics;
    private boolean highlighted;
    private Font smallFont;
    private FontMetrics smallMetrics;
    /**
     * setFont derives these three from the small font: the width of the widest percent label, the
     * bar's full width, and the percentage that fills about one pixel of the bar.
     */
    private int suffixWidth;
    private int barWidth;
    private int minVisiblePercent;
    @NotNull
    private final ValueDisplayMode mode;

    public ValueBar() {
        this(false);
    }

    public ValueBar(boolean signed) {
        this(signed, ValueDisplayMode.VALUE_AS_IS);
    }

    /**
     * checkMode runs in the this(...) argument, so the null check precedes delegation and reports
     * parameter 1, the caller's position, rather than parameter 2.
     */
    public ValueBar(@NotNull ValueDisplayMode mode) {
        this(false, checkMode(mode, "Parameter 1 must not be null"));
    }

    public ValueBar(boolean signed, @NotNull ValueDisplayMode mode) {
        if (mode == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // signed is assigned before setFont, because setFont reads it.
        this.signed = signed;
        this.mode = mode;
        setFont(DefaultFonts.getDefaultFont());
        updateUI();
    }

    private static ValueDisplayMode checkMode(ValueDisplayMode mode, String msg) {
        if (mode == null) {
            throw new IllegalArgumentException(msg);
        }
        return mode;
    }

    @Override
    public final void updateUI() {
        super.updateUI();
        PaintUtils.enableTextAntialiasing(this);
        // A look-and-feel change can install a UIResource font. Replacing it with the default
        // keeps the bar's own font, and the overridden setFont recomputes the cached metrics.
        if (getFont() instanceof UIResource) {
            setFont(DefaultFonts.getDefaultFont());
        }
    }

    /**
     * Fills the fields from one row. Subclasses override this or one of the names below, which
     * the cells of the views give the same step; each hands on to the next, and the last throws,
     * so a cell that overrides none of them fails loudly.
     */
    protected void apply(@NotNull T data) {
        // setData calls this after resetting the per-row fields, so an override at any step of the
        // chain starts from a reset bar.
        computeValue(data);
    }

    protected void computeValue(@NotNull T data) {
        applyItem(data);
    }

    protected void applyItem(@NotNull T data) {
        updateValue(data);
    }

    protected void updateValue(@NotNull T data) {
        collectSize(data);
    }

    protected void collectSize(@NotNull T data) {
        setObjectValue(data);
    }

    protected void setObjectValue(@NotNull T data) {
        setFromObject(data);
    }

    protected void setFromObject(@NotNull T data) {
        render(data);
    }

    protected void render(@NotNull T data) {
        applyTo(data);
    }

    protected void applyTo(@NotNull T data) {
        accumulate(data);
    }

    protected void accumulate(@NotNull T data) {
        renderValue(data);
    }

    protected void renderValue(@NotNull T data) {
        showItem(data);
    }

    protected void showItem(@NotNull T data) {
        update(data);
    }

    /** Untyped, so that a bar of any row type can override it with update(Object). */
    @SuppressWarnings("unchecked")
    protected void update(@NotNull Object data) {
        // After erasure the cast checks nothing. A row of another type passes here and fails only
        // when a typed override further down receives it.
        updateFrom((T) data);
    }

    protected void updateFrom(@NotNull T data) {
        showValue(data);
    }

    protected void showValue(@NotNull T data) {
        setItemValue(data);
    }

    protected void setItemValue(@NotNull T data) {
        updateCell(data);
    }

    protected void updateCell(@NotNull T data) {
        accept(data);
    }

    protected void accept(@NotNull T data) {
        renderRow(data);
    }

    protected void renderRow(@NotNull T data) {
        renderItem(data);
    }

    protected void renderItem(@NotNull T data) {
        // Reached only if no step of the chain is overridden; the message names the concrete
        // class.
        throw new UnsupportedOperationException(getClass().getName() + " fills no value from its row");
    }

    @Nullable
    public final String getPrefix() {
        return prefix;
    }

    protected final void setPrefix(@Nullable String prefix) {
        // The "≥ " and "≈ " prefixes are dropped before "< 0.1", which already states the
        // relation. Since the test reads valueText, setRatio or setTextValue must run before
        // setPrefix for it to apply.
        if ("< 0.1".equals(valueText)
                && ("≥ ".equals(prefix) || "≈ ".equals(prefix))) {
            this.prefix = null;
        } else {
            this.prefix = prefix;
        }
    }

    public final boolean isValueSet() {
        return hasValue;
    }

    public final long getValue() {
        return myValue;
    }

    /** A value with its share of the total, as setRatio. */
    public final void setValue(long value, long total) {
        // The second argument is the divisor for setRatio, not a total, so hasTotal and the
        // percentage are untouched.
        setRatio(value, total);
    }

    /** setValue under the name some cells use. */
    public final void setNumber(int value) {
        setValue(value);
    }

    /** setValue under the name the exception class list's count cell uses. */
    public final void appendLong(long value) {
        setValue(value);
    }

    public final void setValue(long value) {
        // Clearing valueText and exact makes formatValue format the number by mode, and lets
        // VALUE_AS_IS painting color it by whether it is zero.
        myValue = value;
        valueText = null;
        exact = null; // unset
        hasValue = true;
    }

    public final void setTextValue(long value, @NotNull String valueText, boolean exact) {
        if (valueText == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // The number is kept beside the text because the percentage is still computed from it.
        myValue = value;
        this.valueText = valueText;
        this.exact = exact;
        hasValue = true;
    }

    protected final void setRatio(long value, long base) {
        // myValue gets the truncated quotient, and only a value strictly between 0 and base gets a
        // one-decimal text. Value 30 with base 100 gives myValue 0 and v = 300 / 100 = 3, so
        // "0.3". Value 5 gives v 0, so "< 0.1". Value 250 gives myValue 2 and no text. A base of 0
        // throws ArithmeticException.
        this.myValue = value / base;
        this.valueText = null;
        this.exact = null; // unset

        if (value > 0 && value < base) {
            long v = value * 10 / base;
            Preconditions.assertNonNegative(v);
            Preconditions.assertTrue(v < 10);
            if (v == 0) {
                valueText = "< 0.1";
            } else {
                valueText = "0." + v;
            }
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

    public final boolean isTotalSet() {
        return hasTotal;
    }

    protected final void setTotal(long total) {
        // Only stores the total; the percentage is computed from myValue at paint time, so this
        // may be called before or after the value setters.
        this.total = total;
        hasTotal = true;
    }

    protected final void clearTotal() {
        setTotal(Long.MIN_VALUE);
    }

    private boolean isTotalUnset() {
        return total == Long.MIN_VALUE;
    }

    public void setColorStyle(@NotNull TextStyle colorStyle) {
        if (colorStyle == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.colorStyle = colorStyle;
    }

    @Nullable
    public final String getValueText() {
        return valueText;
    }

    @NotNull
    public final String formatValue() {
        if (valueText != null) {
            String text = valueText;
            if (text != null) {
                return text;
            }
        } else {
            // Without a text, the mode decides. VALUE_AS_IS formats the number as is. The
            // MS_TO_SEC modes print value / 1000, truncated toward zero, followed by a fraction
            // TimeLabels derives from the full value, so 1234 gives whole part 1. DIVIDE_BY_10_0
            // likewise prints value / 10, so 1234 gives 123. HIDE_VALUE yields "", which measures
            // zero width.
            switch (mode) {
                case VALUE_AS_IS:
                    String value = TimeLabels.formatNumber(myValue, signed);
                    if (value != null) {
                        return value;
                    }
                    break;
                case MS_TO_SEC_0:
                    String sec = TimeLabels.formatNumber(myValue / 1000, signed) + TimeLabels.secondsFractionOneDigit(myValue);
                    if (sec != null) {
                        return sec;
                    }
                    break;
                case MS_TO_SEC_000:
                    String skipSignSec = TimeLabels.formatNumber(myValue / 1000, signed) + TimeLabels.secondsFractionThreeDigits(myValue);
                    if (skipSignSec != null) {
                        return skipSignSec;
                    }
                    break;
                case DIVIDE_BY_10_0:
                    String decimalNumber = TimeLabels.formatNumber(myValue / 10, signed) + TimeLabels.tenthsFraction(myValue);
                    if (decimalNumber != null) {
                        return decimalNumber;
                    }
                    break;
                case HIDE_VALUE:
                    return "";
                default:
                    throw new UnexpectedValueException(mode);
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    @NotNull
    public final String formatPercent() {
        if (!hasTotal || isTotalUnset()) {
            return "";
        } else {
            final int percent;
            if (total != 0) {
                percent = PercentBar.computePercent(myValue, total);
            } else {
                percent = 100;
            }

            // A zero total has already become 100 %. Unsigned percentages from 1 to 100 come from
            // the table, and the rest are built. A 0 from a non-zero value keeps its sign, e.g.
            // "-0 %", or "+0 %" when signed. Signed positives get "+", e.g. "+25 %", and unsigned
            // values outside 1..100 print plainly, e.g. "150 %".
            if (signed || percent < 1 || percent > 100) {
                if (percent == 0 && myValue != 0) {
                    if (signed) {
                        return myValue < 0 ? "-0 %" : "+0 %";
                    } else {
                        return myValue < 0 ? "-0 %" : "0 %";
                    }
                } else if (percent == 0) {
                    return "0 %";
                } else {
                    StringBuilder sb = ThreadLocalBuffers.getStringBuilder();
                    if (signed && percent > 0) {
                        sb.append("+");
                    }
                    String label = sb.append(percent).append(" %").toString();
                    if (label != null) {
                        return label;
                    }
                }
            } else {
                String label = percentLabels[percent];
                if (label != null) {
                    return label;
                }
            }
        }

        throw new IllegalStateException("Method must not return null");
    }

    @NotNull
    @Override
    public final JComponent createComponent(@NotNull ActionContext<? extends T> ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // The bar is its own renderer component. This one instance is loaded with each cell's row
        // and selection state and returned, and the selection picks the highlighted color
        // variants.
        this.highlighted = ctx.selected;
        setData(ctx.value);
        if (this == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return this;
    }

    @NotNull
    @Override
    public final HorizontalAlignment getHorizontalAlignment() {
        HorizontalAlignment kind = HorizontalAlignment.FILL;
        if (kind == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return kind;
    }

    public final void setData(@NotNull T data) {
        if (data == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Per-row flags, affixes and style are reset so the previous row cannot leak into them.
        // The value, its text, exact, the total and barFilled keep what earlier rows left until
        // apply overwrites them.
        hasValue = false;
        hasTotal = false;
        barVisible = true;
        prefix = null;
        suffix = null;
        colorStyle = TextStyle.DEFAULT;
        apply(data);
    }

    @Override
    public final Dimension getPreferredSize() {
        // Width is prefix, value and suffix, plus GAP and the percent column when there is a
        // total. For example, text 40 px wide with suffixWidth 30 gives 40 + 8 + 30 = 78. Height
        // is one line of the base font.
        int width = padding.left;
        String text = formatValue();
        width += measureText(text);
        if (hasTotal) {
            width += GAP + suffixWidth;
        }
        width += padding.right;

        sizeCache.width = width;
        sizeCache.height = padding.top + baseMetrics.getHeight() + padding.bottom;
        return sizeCache;
    }

    private int measureText(@NotNull String text) {
        if (text == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        int width = 0;
        if (hasValue) {
            if (prefix != null) {
                width += baseMetrics.stringWidth(prefix);
            }
            width += baseMetrics.stringWidth(text);
            if (suffix != null) {
                width += baseMetrics.stringWidth(suffix);
            }
        }
        return width;
    }

    @Override
    protected final void paintComponent(Graphics g) {
        // A bar with no value paints nothing, not even a percentage.
        if (!hasValue) {
            return;
        }

        int width = getWidth();
        int height = getHeight();

        ThemeColors.ErrorPalette errorPalette = ThemeColors.errorPalette;
        // The error palette's icon color, resolved for selection, draws the prefix, zero or
        // sub-unit parts, and percentages without a bar. colorStyle supplies the color of
        // significant digits.
        Color negative = errorPalette.errorIcon.resolve(highlighted).toColor();
        g.setFont(baseFont);
        // x walks right to left: from the right edge, past the percent column when there is a
        // total, then back by the full text width. This way prefix, value and suffix end flush
        // against the column.
        int x = width - padding.right;
        if (hasTotal) {
            x -= suffixWidth + GAP;
        }
        String text = formatValue();
        x -= measureText(text);

        // Centers one line of the base font and puts the baseline at its ascent. For example,
        // height 20, font height 14 and ascent 11 give y = 3 + 11 = 14.
        int y = (height - baseMetrics.getHeight()) / 2 + baseMetrics.getAscent();
        if (prefix != null) {
            g.setColor(negative);
            PaintUtils.drawText(this, g, prefix, -1, x, y);
            x += baseMetrics.stringWidth(prefix);
        }
        Color positive = this.colorStyle.resolve(highlighted).toColor();
        if (mode == ValueDisplayMode.VALUE_AS_IS) {
            // A non-zero number without text, or a text marked inexact, takes the style color.
            // Zero, and any text that is exact or unset (as setRatio leaves it), takes the error
            // icon color.
            if (myValue != 0 && valueText == null
                    || valueText != null && exact != null && !exact) {
                g.setColor(positive);
            } else {
                g.setColor(negative);
            }
            PaintUtils.drawText(this, g, text, -1, x, y);
            x += baseMetrics.stringWidth(text);
        } else if (mode == ValueDisplayMode.MS_TO_SEC_0
                || mode == ValueDisplayMode.DIVIDE_BY_10_0) {
            // In these one-decimal modes, a text starting "0." is below one whole unit and takes
            // the error icon color.
            if (text.startsWith("0.")) {
                g.setColor(negative);
            } else {
                g.setColor(positive);
            }
            PaintUtils.drawText(this, g, text, -1, x, y);
            x += baseMetrics.stringWidth(text);
        } else if (mode == ValueDisplayMode.MS_TO_SEC_000) {
            // The text must contain a dot, or checkNonNegative fails. The whole seconds before the
            // last dot take the style color unless they are "0", and the dot and fraction always
            // take the error icon color; the seconds' color is set again afterwards for the
            // suffix.
            int dot = Preconditions.checkNonNegative(text.lastIndexOf('.'));
            String sec = text.substring(0, dot);
            String ms = text.substring(dot);
            Color signColor = "0".equals(sec) ? negative : positive;

            g.setColor(signColor);
            PaintUtils.drawText(this, g, sec, -1, x, y);
            x += baseMetrics.stringWidth(sec);

            g.setColor(negative);
            PaintUtils.drawText(this, g, ms, -1, x, y);
            x += baseMetrics.stringWidth(ms);

            g.setColor(signColor);
        } else if (mode == ValueDisplayMode.HIDE_VALUE) {
            // nothing to paint
            Utils.noop();
        } else {
            throw new UnexpectedValueException(mode);
        }
        // The suffix keeps whatever color the branch above left set.
        if (suffix != null) {
            PaintUtils.drawText(this, g, suffix, -1, x, y);
        }

        if (hasTotal && !isTotalUnset()) {
            String percentLabel = formatPercent();
            // The label is right-aligned to the edge in the small font and centered on that font's
            // own metrics.
            x = width - padding.right - smallMetrics.stringWidth(percentLabel);
            y = (height - smallMetrics.getHeight()) / 2 + smallMetrics.getAscent();

            g.setFont(smallFont);

            // A total that is not positive counts as full.
            int percent = total > 0 ? PercentBar.computePercent(myValue, total) : 100;

            // Below minVisiblePercent the fill would be under about a pixel wide, so only the
            // label is drawn.
            if (!barVisible || percent < minVisiblePercent) {
                g.setColor(negative);
                PaintUtils.drawText(this, g, percentLabel, -1, x, y);
            } else if (barFilled) {
                Color negativeBack = errorPalette.errorBackground;
                g.setColor(negativeBack);

                int barMaxSize = height - 1 - 1; // one-pixel gap above and below the bar
                // For example, barWidth 34 at 50 % gives round(34 / 100 * 50) = 17 px. Then barX =
                // width - 17, and the rightmost 17 px are filled from y 1, leaving a free pixel
                // above and below. Values above 100 % fill the whole barWidth.
                int filledWidth = Utils.roundToInt((double) barWidth / 100 * Math.min(100, percent));
                int barX = width - filledWidth;
                g.fillRect(barX, 1, filledWidth, barMaxSize);

                // The label splits at barX: its part over the unfilled area uses the error icon
                // color, and its part over the fill uses the palette's error text color.
                PaintUtils.drawTwoToneText(this, g, percentLabel, -1, x, y, negative, errorPalette.errorText, barX);
            } else {
                g.setColor(negative);
                PaintUtils.drawText(this, g, percentLabel, -1, x, y);
            }
        }
    }

    public final boolean isBarVisible() {
        return barVisible;
    }

    public final void setBarVisible(boolean barVisible) {
        this.barVisible = barVisible;
    }

    public final boolean isBarFilled() {
        return barFilled;
    }

    public void setBarFilled(boolean barFilled) {
        this.barFilled = barFilled;
    }

    @NotNull
    public final Font getBaseFont() {
        Font font = this.baseFont;
        if (font == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return font;
    }

    @NotNull
    public final Font getSmallFont() {
        Font font = this.smallFont;
        if (font == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return font;
    }

    @Override
    public final void setFont(@NotNull Font font) {
        if (font == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Every font change recomputes both metrics and the derived widths, so sizing and painting
        // work from the current font.
        super.setFont(font);
        baseFont = font;
        baseMetrics = getFontMetrics(font);
        smallFont = DefaultFonts.derive(font, TextSize.SMALL);
        smallMetrics = getFontMetrics(smallFont);
        String max = signed ? "+100 %" : "100 %";
        // Measured on the widest regular label, so every row reserves the same column width.
        suffixWidth = smallMetrics.stringWidth(max);

        barWidth = suffixWidth + 4;

        // The percentage worth one pixel of the bar; for example, barWidth 34 gives round(100 /
        // 34) = 3.
        minVisiblePercent = Utils.roundToInt((double) 100 / barWidth);
    }

    // The Swing notifications below are suppressed; the hook variants are not supported here.

    @Override
    public void superAddNotify() {
        throw new UnsupportedOperationException();
    }

    /**
     * Empty, so adding the bar to a parent skips Swing's attach setup, and removeNotify below
     * skips the matching teardown.
     */
    @Override
    public final void addNotify() {
    }

    @Override
    public void superRemoveNotify() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void removeNotify() {
    }

    @Override
    public void superPaintBorder(Graphics g) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void paintBorder(Graphics g) {
    }

    @Override
    public void superPaintChildren(Graphics g) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected final void paintChildren(Graphics g) {
    }

    @Override
    public void superValidate() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void validate() {
    }

    @Override
    public void superInvalidate() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void invalidate() {
    }

    @Override
    public void superRevalidate() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void revalidate() {
    }

    @Override
    public void superRepaint() {
        throw new UnsupportedOperationException();
    }

    /**
     * Repaint requests are dropped, so changes to the bar show only when a host paints it again.
     */
    @Override
    public void repaint() {
    }

    @Override
    public void superRepaint(Rectangle r) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void repaint(Rectangle r) {
    }

    @Override
    public void superRepaint(long tm, int x, int y, int width, int height) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void repaint(long tm, int x, int y, int width, int height) {
    }

    @Override
    public DropTarget superGetDropTarget() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final DropTarget getDropTarget() {
        return null;
    }

    @Override
    public void superAddPropertyChangeListener(PropertyChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    /**
     * Listeners are discarded and firing is empty, so no property change is reported, including
     * those raised by setFont.
     */
    @Override
    public final void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    @Override
    public void superRemovePropertyChangeListener(PropertyChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void removePropertyChangeListener(PropertyChangeListener listener) {
    }

    @Override
    public void superFirePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    }

    @Override
    public void superFirePropertyChange(String propertyName, Object oldValue, Object newValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected final void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    }
}
