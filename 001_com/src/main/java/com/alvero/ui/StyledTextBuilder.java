/*
 * Collects a single line of styled text runs, icons and fixed-width gaps, measures each one as it
 * is appended, and paints them left to right. Every append adds one entry to each of the parallel
 * lists items, styles, xOffsets, widths and charCounts through appendSegment, which also advances
 * runX and grows preferredSize; reset empties all of them. The inner Highlight class presents the
 * appended content as a CharSequence, so a regex Matcher can search it, and then maps the match
 * back to a pixel band that paintComponent fills. In RENDERER mode the validate, invalidate,
 * revalidate, repaint and notify calls and several listener registrations are suppressed, while
 * COMPONENT mode passes them to Swing.
 */
package com.alvero.ui;

import app.hash.IntList;
import app.hash.IntObjectMap;

import com.alvero.ae.ai.button.ThemeColors;
import com.alvero.ae.ai.svgicons.LabeledIcon;
import com.alvero.ui.laf.HiDpi;
import com.alvero.ae.tree.TableEventSink;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyListener;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.regex.Matcher;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.event.AncestorListener;
import javax.swing.plaf.UIResource;

public class StyledTextBuilder extends JComponent implements TableEventSink, TextSink {
    /**
     * Blank space kept around the content. Only setPadding changes it, and only while no segment
     * exists; its left value is where the first segment starts.
     */
    @NotNull private final Insets padding = new Insets(0, 0, 0, 0);
    /**
     * Derives styled fonts and metrics from the component font; setFont keeps it in step with the
     * font actually set on the component.
     */
    @NotNull final FontMetricsCache fontCache = new FontMetricsCache(this);

    @NotNull private final Mode mode;
    /**
     * Holds one entry per segment: a String, LocalizedString, Icon or DpiScale. items, styles,
     * xOffsets, widths and charCounts always grow together and are cleared together, so index i
     * means the same segment in each list.
     */
    @NotNull protected final ArrayList<Object> items = new ArrayList<>(4);
    @NotNull protected final ArrayList<TextStyle> styles = new ArrayList<>(4);
    /**
     * Pixel x where the next appended segment will start; reset and setPadding put it back at
     * padding.left.
     */
    private int runX;
    @NotNull protected final IntList xOffsets = new IntList(4);
    @NotNull protected final IntList widths = new IntList(4);
    @NotNull private final Dimension preferredSize = new Dimension();
    /**
     * Regex run against the Highlight sequence when painting; null turns highlighting off.
     */
    protected @Nullable Matcher matcher;
    /**
     * True when the last text appended ended in a character other than a space. The next icon or
     * gap then counts as one space in the searchable text, so "ab", icon, "c" searches as "ab c"
     * and a second icon in a row adds nothing.
     */
    private boolean endsWithoutSpace;
    /**
     * Length of the searchable sequence, which is the sum of charCounts, including one space for
     * each icon or gap that follows non-space text.
     */
    private int textLength;
    /**
     * Per segment, how many characters it contributes to the Highlight sequence: the full length
     * for text, and 1 or 0 for an icon or gap.
     */
    @NotNull private final IntList charCounts = new IntList();

    @NotNull protected final Highlight highlight = new Highlight();

    /**
     * Segment painted in its style's display colour instead of its normal colour; -1 means none,
     * and reset restores -1.
     */
    protected int selectedIndex = -1;
    /**
     * Tooltip text keyed by segment index; it takes precedence over a LabeledIcon's own text.
     */
    @NotNull private final IntObjectMap<String> tooltipOverrides = new IntObjectMap<>();
    /**
     * Read by paintComponent together with the current HiDpi value to decide whether pinned text
     * is underlined; setting it does not repaint.
     */
    protected boolean inverted;
    /**
     * Upward shift in pixels for icons shorter than 9 px, indexed by icon height. updateUI fills
     * entries 1 to 8 and entry 0 stays 0.
     */
    @NotNull private final int[] baselineOffsets = new int[9];
    /**
     * True when the most recent text append was empty and therefore dropped, so setTooltip does
     * not attach its text to the segment before it.
     */
    protected boolean lastEmpty;

    public enum Mode {
        /**
         * All Swing layout, repaint, notify and the gated listener calls pass through to
         * JComponent.
         */
        COMPONENT,
        /** Component validations and repaint/revalidate triggers are disabled. */
        RENDERER
    }

    /** Creates a builder in RENDERER mode. */
    public StyledTextBuilder() {
        this(Mode.RENDERER);
    }

    protected StyledTextBuilder(@NotNull Mode mode) {
        super();
        // The @NotNull annotation is checked at runtime here and throughout the class.
        if(mode == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        this.mode = mode;
        // The label font is set before updateUI, so the UIResource check in updateUI sees it and
        // the font cache already holds a font.
        setFont(DefaultFonts.getLabelFont());
        updateUI();
    }

    @Override
    public boolean isBordered() {
        // Reports true only while no segment has been appended, which is the same condition
        // isEmpty tests.
        return items.isEmpty();
    }

    @Override
    public void updateUI() {
        super.updateUI();

        // Runs again on every look-and-feel change, because updateUI is called both from the
        // constructor and by Swing.
        PaintUtils.enableTextAntialiasing(this);

        // A font supplied by the look and feel is replaced with the label font, but a font the
        // caller set explicitly is kept.
        if (getFont() instanceof UIResource) {
            setFont(DefaultFonts.getLabelFont());
        }

        // Baseline corrections for small icon heights.
        for(int i = 1; i < baselineOffsets.length; i++) {
            // The ratio falls linearly from 0.25 at i = 1 to 0 at i = 8. For example, i = 4 gives
            // 0.25 − 0.25/7 × 3 ≈ 0.143. Each ratio is passed through DpiScale.scaleToCellWidth,
            // so shorter icons are lifted more.
            double ratio = -0.25 / (baselineOffsets.length - 2) * (i - 1) + 0.25;
            baselineOffsets[i] = DpiScale.scaleToCellWidth(ratio);
        }
    }

    /** Triggers relayout and repaint in COMPONENT mode. */
    public final void refresh() {
        // Both calls do nothing in RENDERER mode, because revalidate and repaint are gated on the
        // mode below.
        revalidate();  // invokes invalidate()
        repaint();
    }

    /** Ends a batch of appends: lays out and repaints once. */
    public final void finishUpdate() {
        refresh();
    }

    /** The number of characters appended since the last reset. */
    public final int getLength() {
        // This value is also the length of the Highlight sequence, so it includes the single space
        // counted for an icon or gap that follows non-space text.
        return textLength;
    }

    public final boolean isInverted() {
        return inverted;
    }

    public final void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    /** setInverted under the name cell renderers use for a selected row. */
    public final void setSelected(boolean selected) {
        setInverted(selected);
    }

    public final @NotNull TextOutput appendIcon(@NotNull Icon icon) {
        return setIcon(icon, null);
    }

    /** An icon in the given style, as setIcon. */
    public final @NotNull TextOutput setStyled(@NotNull Icon icon, @NotNull TextStyle style) {
        return setIcon(icon, style);
    }

    /** Plain text, under the names some renderers use. */
    public final @NotNull TextOutput appendLabel(@NotNull String text) {
        return withText(text);
    }

    public final @NotNull TextOutput appendLong(long value) {
        // Converts with Long.toString, so a negative value keeps its minus sign in the segment.
        return withText(Long.toString(value));
    }

    public final @NotNull TextOutput setDisplayText(@NotNull String text) {
        return withText(text);
    }

    /** A node's title, in the plain style (the count or details after it are muted). */
    public final @NotNull TextOutput appendTitle(@NotNull String title) {
        return withText(title);
    }

    /** @return -1 if index not found. */
    public final int indexAt(int x, int y) {
        if(x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) return -1;

        for(int i = xOffsets.size() - 1; i >= 0; i--) {
            int left = xOffsets.get(i);
            if(left <= x && x < left + widths.get(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public @Nullable String getToolTipText(@NotNull MouseEvent event) {
        if(event == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        int index = indexAt(event.getX(), event.getY());
        // Returns a tooltip only when the pointer is over a segment; gaps between segments and the
        // padding give null.
        return index != -1 ? getTooltipAt(index) : null;
    }

    @Override
    public int getBaseline(int width, int height) {
        // Returns the ascent of the component font in its own style, whatever width and height are
        // passed; paintComponent instead centres the baseline in the component's height.
        Font font = fontCache.getFont();
        FontMetrics metrics = fontCache.getStyledMetrics(font.getStyle());
        return metrics.getAscent();
    }

    @NotNull
    Highlight getHighlight() {
        Highlight returnValue = highlight;
        if(returnValue == null) throw new IllegalStateException("Method must not return null");
        return returnValue;
    }

    public final int getSegmentCount() {
        return items.size();
    }

    @NotNull
    public final Object getItem(int index) {
        // An index out of range throws from ArrayList.get before the null check is reached.
        Object returnValue = items.get(index);
        if(returnValue == null) throw new IllegalStateException("Method must not return null");
        return returnValue;
    }

    public final int getPartCount() { return getSegmentCount(); }
    @NotNull public final Object getPart(int index) { return getItem(index); }
    @NotNull public final Object getElement(int index) { return getItem(index); }

    public final @Nullable TextStyle getStyle(int index) {
        // Null for a gap, and for an icon that was added without a style.
        return styles.get(index);
    }

    public final int getXOffset(int index) {
        return xOffsets.get(index);
    }

    public final int getSegmentWidth(int index) {
        return widths.get(index);
    }

    @Override
    public final void setFont(@NotNull Font font) {
        if(font == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // The cache is updated after the component font, so later appends measure with the new
        // font; widths already recorded are not measured again.
        super.setFont(font);
        fontCache.setFont(font);
    }

    public @Nullable String getTooltipAt(int index) {
        Preconditions.requireTrue(index < items.size());

        // An override set through setTooltip wins over the text of a LabeledIcon.
        String override = tooltipOverrides.get(index);
        if(override != null) return override;

        Object item = items.get(index);
        if(item instanceof LabeledIcon) {
            return ((LabeledIcon) item).getText();
        }
        else {
            return null;
        }
    }

    public void setTooltip(@Nullable String text) {
        // When the last text append was empty and dropped, the tooltip is discarded instead of
        // going to the segment before it.
        if(lastEmpty) return;

        // Fails when there are no segments; otherwise the tooltip attaches to the last segment, at
        // index size − 1.
        int index = Preconditions.requirePositive(items.size());
        tooltipOverrides.put(index - 1, text);
    }

    public final @NotNull Insets getPadding() {
        Insets returnValue = padding;
        if(returnValue == null) throw new IllegalStateException("Method must not return null");
        return returnValue;
    }

    public final void setPadding(int top, int left, int bottom, int right) {
        Preconditions.requireNonNegative(top);
        Preconditions.requireNonNegative(left);
        Preconditions.requireNonNegative(bottom);
        Preconditions.requireNonNegative(right);
        // Padding may change only while the builder is empty, because runX and preferredSize are
        // rebuilt from it here and the recorded offsets would no longer match.
        Preconditions.requireEmpty(items);

        padding.set(top, left, bottom, right);
        runX = left;
        // The preferred size starts as the padding alone; appendSegment then adds widths and
        // raises the height.
        preferredSize.setSize(left + right, top + bottom);
    }

    public void reset() {
        items.clear();
        styles.clear();
        tooltipOverrides.clear();
        selectedIndex = -1;

        runX = padding.left;
        xOffsets.clear();
        widths.clear();
        preferredSize.setSize(padding.left + padding.right, padding.top + padding.bottom);

        // Dropping the matcher and the cached match state means a stale match cannot be painted
        // against the new content.
        matcher = null;
        highlight.clearMatch();
        endsWithoutSpace = false;
        textLength = 0;
        charCounts.clear();
        lastEmpty = false;

        // Does nothing in RENDERER mode.
        revalidate();  // invokes invalidate()
    }

    private void appendSegment(int width, int height) {
        // The segment's left edge is recorded before runX advances, so xOffsets are
        // non-decreasing, which the early return in paintComponent relies on.
        xOffsets.add(runX);
        widths.add(width);
        runX += width;
        preferredSize.width += width;

        // The height is the tallest segment plus vertical padding. A gap passes 0, so it adds only
        // the padding.
        preferredSize.height = Math.max(preferredSize.height, padding.top + height + padding.bottom);  // never shrink
    }

    public void appendText(@NotNull String text, @NotNull TextStyle style, boolean selected) {
        if(text == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if(style == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        // forState picks the variant of the style for the selected or unselected state before the
        // text is appended.
        setText(text, style.forState(selected));
    }

    /**
     * Replaces what is shown with the one text in the given style.
     */
    public final void setContent(@NotNull String text, @NotNull TextStyle style) {
        // Clears everything first, so the result holds exactly one text segment, or none if the
        // text is empty.
        reset();
        setText(text, style);
    }

    public final void applyStyle(@NotNull String text, @NotNull TextStyle style) { setText(text, style); }

    @Override
    public @NotNull TextOutput setText(@NotNull String text, @NotNull TextStyle style) {
        if(text == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if(style == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        int len = text.length();

        // Empty strings have no effect.
        boolean omit = lastEmpty = len == 0;
        if(omit) return this;

        items.add(text);
        styles.add(style);

        // The text is measured with metrics for its own style, so bold or italic runs get their
        // real width.
        FontMetrics metrics = fontCache.getStyledMetrics(style.style);
        appendSegment(metrics.stringWidth(text), metrics.getHeight());

        // The searchable text has changed, so the cached match result must be computed again.
        highlight.clearMatch();
        textLength += len;
        charCounts.add(len);
        endsWithoutSpace = text.charAt(len - 1) != ' ';
        revalidate();

        return this;
    }

    /**
     * The part is appended as its localized string through appendRun.
     */
    public void addPart(@NotNull TextPart part, @NotNull TextStyle style) { appendRun(part.getLocalizedString(), style); }

    // The TextSink names of isBordered, setBorder, setIcon and setText.
    @Override public boolean isEmpty() { return items.isEmpty(); }
    @Override public @NotNull TextSink addSpacer(@NotNull DpiScale spacer) { setBorder(spacer); return this; }
    @Override public @NotNull TextSink addIcon(@NotNull Icon icon, @Nullable TextStyle style) { setIcon(icon, style); return this; }
    @Override public @NotNull TextSink addText(@NotNull String text, @NotNull TextStyle style) { setText(text, style); return this; }

    public void appendRun(@NotNull LocalizedString phrase, @NotNull TextStyle style) {
        if(phrase == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if(style == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        // Measuring and searching use the default text; getPlainText reads the phrase through
        // getText instead.
        String text = phrase.getDefaultText();
        int len = text.length();

        // Empty strings have no effect.
        boolean omit = lastEmpty = len == 0;
        if(omit) return;

        // The phrase object is stored rather than its text, so painting and Highlight read
        // getDefaultText again when needed.
        items.add(phrase);
        styles.add(style);

        FontMetrics metrics = fontCache.getStyledMetrics(style.style);
        appendSegment(metrics.stringWidth(text), metrics.getHeight());

        highlight.clearMatch();
        textLength += len;
        charCounts.add(len);
        endsWithoutSpace = text.charAt(len - 1) != ' ';
        revalidate();
    }

    @Override
    public @NotNull TextOutput setIcon(@NotNull Icon icon, @Nullable TextStyle style) {
        if(icon == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // An icon is a real segment, so a tooltip set after it should attach to it.
        lastEmpty = false;

        items.add(icon);
        styles.add(style);

        appendSegment(icon.getIconWidth(), icon.getIconHeight());

        // The icon counts as one space only after text that ended in a non-space character.
        // Otherwise it adds no character, the searchable text is unchanged, and the cached match
        // stays valid. For example, "ab", icon, icon, "c" gives charCounts 2, 1, 0, 1 and
        // textLength 4.
        if(endsWithoutSpace) {
            highlight.clearMatch();
            ++textLength;
            charCounts.add(1);
            endsWithoutSpace = false;
        }
        else {
            charCounts.add(0);
        }

        revalidate();

        TextOutput returnValue = this;
        if(returnValue == null) throw new IllegalStateException("Method must not return null");
        return returnValue;
    }

    @Override
    public final @NotNull TextOutput setBorder(@NotNull DpiScale width) {
        if(width == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        lastEmpty = false;

        items.add(width);
        styles.add(null);

        appendSegment(width.value, 0);

        if(endsWithoutSpace) {
            highlight.clearMatch();
            ++textLength;
            charCounts.add(1);
            endsWithoutSpace = false;
        }
        else {
            charCounts.add(0);
        }

        revalidate();

        TextOutput returnValue = this;
        if(returnValue == null) throw new IllegalStateException("Method must not return null");
        return returnValue;
    }

    public final void setMatcher(@Nullable Matcher matcher) {
        this.matcher = matcher;
        highlight.clearMatch();

        // Repaints only when there is content; in RENDERER mode repaint does nothing anyway.
        if(mode == Mode.COMPONENT && !items.isEmpty()) {
            repaint();
        }
    }

    public final boolean hasMatch() {
        // Runs the matcher once and then returns the cached result until the content or the
        // matcher changes.
        return highlight.findMatch();
    }

    private @NotNull FontMetrics fontMetricsAt(int index) {
        // Only text segments are guaranteed a style, so callers pass text segment indices only.
        TextStyle style = Preconditions.requireNonNull(styles.get(index));

        FontMetrics returnValue = fontCache.getStyledMetrics(style.style);

        if(returnValue == null) throw new IllegalStateException("Method must not return null");
        return returnValue;
    }

    @Override
    protected final void paintComponent(Graphics g) {
        // Expects a clip to be set on the Graphics, and fills only that area when the component is
        // opaque.
        Rectangle area = Preconditions.requireNonNull(g.getClipBounds());

        if(isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(area.x, area.y, area.width, area.height);
        }

        final int n = items.size();
        if(n == 0) return;

        final int h = getHeight();

        // The match is found, or taken from the cache, and its pixel band is recomputed on every
        // paint. The band runs from y = 1 to y = h − 2.
        if(matcher != null && highlight.findMatch()) {
            highlight.computeBounds();
            g.setColor(ThemeColors.selectionPalette.highlightColor);
            g.fillRect(highlight.highlightX, 1, highlight.highlightWidth, h - 2);
        }

        int style = fontCache.getFont().getStyle();
        FontMetrics plainMetrics = fontCache.getStyledMetrics(style);
        final int maxAscent = plainMetrics.getAscent();
        final int maxDescent = plainMetrics.getDescent();
        // Centres the plain font's line box vertically. For example, h = 20, a line height of 16
        // and an ascent of 12 give (20 − 16) / 2 + 12 = 14.
        final int maxBaseline = (h - plainMetrics.getHeight()) / 2 + maxAscent;

        final boolean invert = HiDpi.getCurrent() == HiDpi.DARK && inverted;

        for(int i = 0; i < n; i++) {
            Object item = items.get(i);
            int left = xOffsets.get(i);
            int width = widths.get(i);

            // Ignore clipped segments.
            int right = area.x + area.width - 1;
            if(left + width < area.x) continue;
            if(right < left) return;

            if((item instanceof String || item instanceof LocalizedString)) {
                boolean selected = selectedIndex == i;
                TextStyle textStyle = styles.get(i);
                // The selected segment uses its style's display colour and every other segment
                // uses its normal colour.
                g.setColor(selected ? textStyle.getDisplayColor() : textStyle.getColor());
                g.setFont(fontCache.getStyledFont(textStyle.style));

                if(item instanceof String) {
                    PaintUtils.drawText(this, g, (String) item, -1, left, maxBaseline);

                    // Pinned plain-string segments get an underline on the last descent row when
                    // they are selected, or when inverted is set and HiDpi is DARK.
                    if(textStyle.isPinned() && (invert || selected)) {
                        g.drawLine(left, maxBaseline + maxDescent - 1, left + width - 1, maxBaseline + maxDescent - 1);
                    }
                }
                else {
                    PaintUtils.drawText(this, g, ((LocalizedString) item).getDefaultText(), -1, left, maxBaseline);
                }
            }
            else if(item instanceof DpiScale) {
                // nothing
                Utils.noOp();
            }
            else if(item instanceof Icon) {
                Icon icon = (Icon) item;
                int dy;
                // Icons shorter than baselineOffsets.length pixels sit on the text baseline,
                // lifted by their offset. Taller icons are centred: height 16 in h = 20 gives dy =
                // 2.
                if(icon.getIconHeight() < baselineOffsets.length) {
                    dy = maxBaseline - icon.getIconHeight() - baselineOffsets[icon.getIconHeight()];
                }
                else {
                    dy = Utils.roundToInt((h - icon.getIconHeight()) / 2.0);
                }

                // The icon is painted with no component argument.
                icon.paintIcon(null, g, left, dy);
            }
            else {
                throw new UnexpectedValueException(item);
            }
        }
    }

    @Override
    public final Dimension getMinimumSize() {
        // The minimum size equals the preferred size, which is the internal preferredSize instance
        // itself and keeps changing as segments are appended.
        return getPreferredSize();
    }

    @Override
    public final Dimension getPreferredSize() {
        return preferredSize;
    }

    public final @NotNull String getPlainText() {
        // Joins text segments and adds one space for each icon or gap unless the output already
        // ends in a space. A gap at index 0 adds nothing but restores one leading space after
        // trim, so gap, "Foo", icon gives " Foo".
        StringBuilder out = new StringBuilder(textLength);
        boolean omitLeadingSpace = false;

        for(int i = 0; i < getSegmentCount(); i++) {
            Object item = getItem(i);
            if(item instanceof String) {
                out.append((String) item);
            }
            else if(item instanceof LocalizedString) {
                // Uses getText(10000) here, not the getDefaultText used for measuring and
                // searching.
                out.append(((LocalizedString) item).getText(10000));
            }
            else if(item instanceof DpiScale) {
                if(i == 0) {
                    omitLeadingSpace = true;
                }
                else if(out.length() <= 0 || out.charAt(out.length() - 1) != ' ') {
                    out.append(' ');
                }
            }
            else if(item instanceof Icon) {
                if(out.length() <= 0 || out.charAt(out.length() - 1) != ' ') {
                    out.append(' ');
                }
            }
            else {
                throw new UnexpectedValueException(item);
            }
        }

        String returnValue = out.toString().trim();
        if(omitLeadingSpace) returnValue = ' ' + returnValue;
        if(returnValue == null) throw new IllegalStateException("Method must not return null");
        return returnValue;
    }

    public final @NotNull String getText() {
        return getPlainText();
    }

    /**
     * onEnter, onExit, onPress, onRelease, onShow, onHide, onEvent and setArea do nothing.
     * paintContent, paintOverlay, onFlagChanged, onValueChanged, addPropertyListener,
     * removePropertyListener and getDropTarget2 throw UnsupportedOperationException.
     */
    @Override
    public void onEnter() {

    }

    @Override
    public final void validate() {
        if(mode == Mode.COMPONENT) {
            super.validate();
        }
    }

    @Override
    public void paintContent(Graphics g) {
        throw new UnsupportedOperationException();
    }

    /**
     * No border is painted, even if one is set.
     */
    @Override
    protected void paintBorder(Graphics g) {
        // nothing
    }

    @Override
    public void paintOverlay(Graphics g) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected final void paintChildren(Graphics g) {
        // no-op
    }

    @Override
    public void onExit() {

    }

    @Override
    public final void invalidate() {
        if(mode == Mode.COMPONENT) {
            super.invalidate();
        }
    }

    @Override
    public void onPress() {

    }

    @Override
    public final void revalidate() {
        if(mode == Mode.COMPONENT) {
            super.revalidate();
        }
    }

    @Override
    public void setArea(Rectangle area) {

    }

    @Override
    public final void repaint(Rectangle area) {
        if(mode == Mode.COMPONENT) {
            super.repaint(area);
        }
    }

    @Override
    public void onEvent(long eventTime, int xOnScreen, int yOnScreen, int widthOnScreen, int heightOnScreen) {

    }

    @Override
    public final void repaint(long tm, int x, int y, int width, int height) {
        if(mode == Mode.COMPONENT) {
            super.repaint(tm, x, y, width, height);
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public final void repaint() {
        if(mode == Mode.COMPONENT) {
            super.repaint();
        }
    }

    @Override
    public void onFlagChanged(String propertyName, boolean oldValue, boolean newValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {

    }

    @Override
    public final void firePropertyChange(String propertyName, byte oldValue, byte newValue) {

    }

    @Override
    public final void firePropertyChange(String propertyName, char oldValue, char newValue) {

    }

    @Override
    public final void firePropertyChange(String propertyName, double oldValue, double newValue) {

    }

    @Override
    public final void firePropertyChange(String propertyName, float oldValue, float newValue) {

    }

    @Override
    public final void firePropertyChange(String propertyName, int oldValue, int newValue) {

    }

    @Override
    public final void firePropertyChange(String propertyName, long oldValue, long newValue) {

    }

    @Override
    public void onValueChanged(String propertyName, Object oldValue, Object newValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected final void firePropertyChange(String propertyName, Object oldValue, Object newValue) {

    }

    @Override
    public final void firePropertyChange(String propertyName, short oldValue, short newValue) {

    }

    @Override
    protected final void fireVetoableChange(String propertyName, Object oldValue, Object newValue) {

    }

    @Override
    public void addPropertyListener(PropertyChangeListener propertyListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void addPropertyChangeListener(PropertyChangeListener listener) {

    }

    @Override
    public final void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {

    }

    @Override
    public final void addVetoableChangeListener(VetoableChangeListener listener) {

    }

    @Override
    public void removePropertyListener(PropertyChangeListener propertyListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void removePropertyChangeListener(PropertyChangeListener listener) {

    }

    @Override
    public final void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {

    }

    @Override
    public final void removeVetoableChangeListener(VetoableChangeListener listener) {

    }

    @Override
    public final void addAncestorListener(AncestorListener listener) {
        // No-op.
    }

    @Override
    public final void addComponentListener(ComponentListener listener) {
        if(mode == Mode.COMPONENT) {
            super.addComponentListener(listener);
        }
    }

    @Override
    public final void removeComponentListener(ComponentListener listener) {
        if(mode == Mode.COMPONENT) {
            super.removeComponentListener(listener);
        }
    }

    @Override
    public final void addContainerListener(ContainerListener listener) {
        // No-op.
    }

    @Override
    public final void addFocusListener(FocusListener listener) {
        // No-op.
    }

    @Override
    public final void addHierarchyBoundsListener(HierarchyBoundsListener listener) {
        if(mode == Mode.COMPONENT) {
            super.addHierarchyBoundsListener(listener);
        }
    }

    @Override
    public final void removeHierarchyBoundsListener(HierarchyBoundsListener listener) {
        if(mode == Mode.COMPONENT) {
            super.removeHierarchyBoundsListener(listener);
        }
    }

    @Override
    public final void addHierarchyListener(HierarchyListener listener) {
        if(mode == Mode.COMPONENT) {
            super.addHierarchyListener(listener);
        }
    }

    @Override
    public final void removeHierarchyListener(HierarchyListener listener) {
        if(mode == Mode.COMPONENT) {
            super.removeHierarchyListener(listener);
        }
    }

    @Override
    public final void addInputMethodListener(InputMethodListener listener) {
        // No-op.
    }

    @Override
    public final void addMouseListener(MouseListener listener) {
        if(mode == Mode.COMPONENT) {
            super.addMouseListener(listener);
        }
    }

    @Override
    public final void removeMouseListener(MouseListener listener) {
        super.removeMouseListener(listener);
    }

    @Override
    public final void addMouseMotionListener(MouseMotionListener listener) {
        if(mode == Mode.COMPONENT) {
            super.addMouseMotionListener(listener);
        }
    }

    @Override
    public final void removeMouseMotionListener(MouseMotionListener listener) {
        if(mode == Mode.COMPONENT) {
            super.removeMouseMotionListener(listener);
        }
    }

    @Override
    public final void addMouseWheelListener(MouseWheelListener listener) {
        // No-op.
    }

    @Override
    public final void addKeyListener(KeyListener listener) {
        // No-op.
    }

    @Override
    public final void removeAncestorListener(AncestorListener listener) {
        // No-op.
    }

    @Override
    public final void removeContainerListener(ContainerListener listener) {
        // No-op.
    }

    @Override
    public final void removeFocusListener(FocusListener listener) {
        // No-op.
    }

    @Override
    public final void removeInputMethodListener(InputMethodListener listener) {
        // No-op.
    }

    @Override
    public final void removeKeyListener(KeyListener listener) {
        // No-op.
    }

    @Override
    public final void removeMouseWheelListener(MouseWheelListener listener) {
        // No-op.
    }

    @Override
    public void onShow() {

    }

    @Override
    public final void addNotify() {
        if(mode == Mode.COMPONENT) {
            super.addNotify();
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public final void removeNotify() {
        if(mode == Mode.COMPONENT) {
            super.removeNotify();
        }
    }

    @Override
    public DropTarget getDropTarget2() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final DropTarget getDropTarget() {
        return null;
    }

    @Override
    public final void setDropTarget(DropTarget target) {
        // No-op.
    }

    @Override
    public final TransferHandler getTransferHandler() {
        return null;
    }

    @Override
    public final void setTransferHandler(TransferHandler handler) {
        // No-op.
    }

    /**
     * Reads the segments as one character sequence: text segments give their characters, and an
     * icon or gap with a charCount of 1 gives a space. It also keeps the cached result of the last
     * search and the pixel band of the match.
     */
    protected final class Highlight implements CharSequence {
        /**
         * Null means not searched yet; clearMatch resets it whenever the content or the matcher
         * changes.
         */
        private Boolean matchState;
        /**
         * Character index of the first matched character; matchEnd is inclusive.
         */
        int matchStart = -1;
        int matchEnd = -1;
        /**
         * Pixel left edge and width of the band; they stay -1 until computeBounds runs.
         */
        int highlightX = -1;
        int highlightWidth = -1;

        boolean findMatch() {
            if(matchState != null) {
                // Caching.
                return matchState;
            }
            if(matcher == null) {
                // No matcher.
                matchState = Boolean.FALSE;
                return false;
            }

            // Binds the matcher to this sequence, so Matcher reads the content through length and
            // charAt.
            matcher.reset(this);

            if(!matcher.find()) {
                // No match.
                matchState = Boolean.FALSE;
                return false;
            }

            int startIdx = Preconditions.requireNonNegative(matcher.start());
            int endIdxExclusive = matcher.end();

            // Only the first match counts; an empty match is treated as no match.
            if(startIdx < endIdxExclusive) {
                // Match found.
                int endIdx = endIdxExclusive - 1;
                Preconditions.requireTrue(startIdx <= endIdx);

                matchStart = startIdx;
                matchEnd = endIdx;
                matchState = Boolean.TRUE;
                return true;
            }
            else if(startIdx == endIdxExclusive) {
                matchState = Boolean.FALSE;
                return false;
            }
            else {
                // Any other ordering of start and end throws an IllegalStateException.
                throw new IllegalStateException("startIdx: " + startIdx + "; endIdxExclusive = " + endIdxExclusive);
            }
        }

        private void clearMatch() {
            matchState = null;
        }

        void computeBounds() {
            Preconditions.requireNonNegative(matchStart);
            Preconditions.requireTrue(matchStart <= matchEnd);

            // xAt gives the right edge of a character, so the character before the match gives the
            // band's left edge, and -1 gives padding.left. For "abc" with the match "bc", x = left
            // + w("a") and width = w("abc") − w("a").
            highlightX = highlight.xAt(matchStart - 1);
            Preconditions.requireNonNegative(highlightX);
            highlightWidth = highlight.xAt(matchEnd) - highlightX;
            Preconditions.requireNonNegative(highlightWidth);
        }

        @Override
        public int length() {
            return textLength;
        }

        /**
         * Walks charCounts and skips segments that add no character, then returns the segment
         * holding pos. With counts 2, 1, 0, 1, pos 2 maps to segment 1 and pos 3 maps to segment
         * 3; a pos at or past textLength throws.
         */
        int segmentAt(int pos) {
            int total = 0;
            int n = items.size();

            for(int i = 0; i < n; i++) {
                int cc = charCounts.get(i);
                if(cc == 0) continue;

                int totalNew = total + cc;
                if(pos < totalNew) return i;
                total = totalNew;
            }

            throw new UnexpectedValueException(pos);  // inconsistency
        }

        /**
         * Adds the widths of all earlier segments, including those with no characters, then the
         * width of the owning segment up to and including the character at junction. For an icon
         * or gap, that means its full width.
         */
        int xAt(int junction) {
            int x = padding.left;

            if(junction == -1) return x;

            int index = segmentAt(junction);

            int startIdx = 0;
            for(int i = 0; i < index; i++) {
                startIdx += charCounts.get(i);
                x += widths.get(i);
            }

            int pos = Preconditions.requireNonNegative(junction - startIdx);

            Object item = items.get(index);
            if(item instanceof String) {
                FontMetrics metrics = fontMetricsAt(index);
                // Uses substring(0, pos + 1), so the measured width includes the character at pos,
                // which gives its right edge.
                x += metrics.stringWidth(((String) item).substring(0, pos + 1));
            }
            else if(item instanceof LocalizedString) {
                FontMetrics metrics = fontMetricsAt(index);
                x += metrics.stringWidth(((LocalizedString) item).getDefaultText().substring(0, pos + 1));
            }
            else if(item instanceof DpiScale) {
                Preconditions.requireZero(pos);
                x += ((DpiScale) item).value;
            }
            else if(item instanceof Icon) {
                Preconditions.requireZero(pos);
                x += ((Icon) item).getIconWidth();
            }
            else {
                throw new UnexpectedValueException(item);
            }

            return x;
        }

        @Override
        public char charAt(int pos) {
            // Finds the owning segment, then subtracts the character counts before it to get the
            // offset inside that segment.
            int index = segmentAt(pos);

            int startIdx = 0;
            for(int i = 0; i < index; i++) {
                startIdx += charCounts.get(i);
            }

            int textIdx = Preconditions.requireNonNegative(pos - startIdx);

            Object item = items.get(index);
            if(item instanceof String) {
                return ((String) item).charAt(textIdx);
            }
            else if(item instanceof LocalizedString) {
                return ((LocalizedString) item).getDefaultText().charAt(textIdx);
            }
            else if(item instanceof Icon || item instanceof DpiScale) {
                Preconditions.requireZero(textIdx);
                // An icon or gap reads as a single space, so a pattern can match across it as
                // whitespace.
                return ' ';
            }
            else {
                throw new UnexpectedValueException(item);
            }
        }

        @Override
        public @NotNull CharSequence subSequence(int start, int end) {
            // Only length and charAt are provided; asking for a subsequence throws.
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Returns a new builder in RENDERER mode, the same as the public constructor.
     */
    public static @NotNull StyledTextBuilder create() {
        return new StyledTextBuilder();
    }
}
