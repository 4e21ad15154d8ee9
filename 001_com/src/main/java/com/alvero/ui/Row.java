package com.alvero.ui;

import app.hash.IntList;

import com.alvero.ae.ai.button.ThemeColors;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.regex.Matcher;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.UIResource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One line of styled parts (texts, icons and gaps) painted left to right: the StyledTextBuilder
 * component written against Style, Dimens and IconTarget. Text bits BOLD and ITALIC pick the font,
 * UNDERLINE parts are underlined while hovered, STRIKE parts are struck through.
 */
public class Row extends JComponent implements IconTarget {
  /** RENDERER skips revalidate and repaint, so one row can be reused as a cell stamp. */
  public enum Kind { COMPONENT, RENDERER }

  @NotNull private final Kind kind;
  @NotNull final FontMetricsCache fontCache = new FontMetricsCache(this);
  @NotNull private final Insets padding = new Insets(0, 0, 0, 0);
  @NotNull private final Dimension preferredSize = new Dimension();

  /**
   * Parallel lists: entry i of components, styles, starts, sizes and hints all describe part i.
   * addPart and reset keep their lengths equal.
   */
  @NotNull protected final ArrayList<Object> components = new ArrayList<>(4);
  @NotNull protected final ArrayList<Style> styles = new ArrayList<>(4);
  /**
   * X positions measured from the left edge, left padding included.
   */
  @NotNull protected final IntList starts = new IntList(4);
  @NotNull protected final IntList sizes = new IntList(4);
  @NotNull private final ArrayList<String> hints = new ArrayList<>(4);
  /** The hovered part, -1 for none. */
  protected int index = -1;
  /** Set by renderers for a selected cell; the styles they append follow it. */
  protected boolean selected;
  /** True when the last text appended was empty and so was left out. */
  protected boolean frozen;
  protected @Nullable Matcher matcher;
  @NotNull protected final Highlight column = new Highlight();

  public Row() {
    // A bare Row is a renderer, so its appends neither revalidate nor repaint.
    this(Kind.RENDERER);
  }

  protected Row(@NotNull Kind kind) {
    this.kind = kind;
    setFont(DefaultFonts.getLabelFont());
    // Called here because the JComponent constructor does not call updateUI.
    updateUI();
  }

  public static @NotNull Row create() {
    return new Row();
  }

  @Override
  public void updateUI() {
    super.updateUI();
    PaintUtils.enableTextAntialiasing(this);
    // Only a look-and-feel font is replaced, so a font the caller set survives a theme change.
    if (getFont() instanceof UIResource) {
      setFont(DefaultFonts.getLabelFont());
    }
  }

  @Override
  public void setFont(Font font) {
    super.setFont(font);
    // Widths already stored are not measured again; reset and append again after a font change.
    fontCache.setFont(font);
  }

  public void setPadding(int top, int left, int bottom, int right) {
    padding.set(top, left, bottom, right);
    // Clears the parts as well, since their starts were computed with the old padding.
    reset();
  }

  /** Removes every part. */
  public void reset() {
    components.clear();
    styles.clear();
    starts.clear();
    sizes.clear();
    hints.clear();
    index = -1;
    frozen = false;
    matcher = null;
    // An empty row is just its padding. Example: top 1, left 2, bottom 1, right 2 gives 4 by 2.
    preferredSize.setSize(padding.left + padding.right, padding.top + padding.bottom);
    refresh();
  }

  /** Ends a batch of appends. */
  public void commit() {
    refresh();
  }

  private void refresh() {
    if (kind == Kind.COMPONENT) {
      revalidate();
      repaint();
    }
  }

  public final int getItemCount() {
    return components.size();
  }

  public final int getFragmentCount() {
    return components.size();
  }

  @NotNull
  public final Object getItem(int i) {
    return components.get(i);
  }

  @NotNull
  public final Object valueAt(int i) {
    return components.get(i);
  }

  public final @Nullable Style getStyle(int i) {
    return styles.get(i);
  }

  public final @Nullable Style styleAt(int i) {
    return styles.get(i);
  }

  /** The part under the point, -1 for none. */
  public final int indexAt(int x, int y) {
    // Points outside the current bounds give -1, so parts cut off by a narrow width cannot be hit.
    if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight()) return -1;
    for (int i = starts.size() - 1; i >= 0; i--) {
      int left = starts.get(i);
      // Half-open ranges: a point on the border between two parts belongs to the right-hand one.
      if (left <= x && x < left + sizes.get(i)) return i;
    }
    return -1;
  }

  private void addPart(@NotNull Object item, @Nullable Style style, int width, int height) {
    components.add(item);
    styles.add(style);
    hints.add(null);
    // Subtracting the right padding gives the end of the parts so far. Example: padding 3 and 5
    // with one 40 px part gives width 48, so the next part starts at 43.
    int x = preferredSize.width - padding.right;
    starts.add(x);
    sizes.add(width);
    preferredSize.width += width;
    // A gap has height 0, so it never makes the row taller.
    preferredSize.height = Math.max(preferredSize.height, padding.top + height + padding.bottom);
    refresh();
  }

  private @NotNull FontMetrics metrics(@NotNull Style style) {
    // Only bold and italic choose the font; underline and strike are drawn in paintComponent.
    return fontCache.getStyledMetrics(style.style & (Style.STYLE_BOLD | Style.STYLE_ITALIC));
  }

  @NotNull
  @Override
  public IconTarget withText(@NotNull String text, @NotNull Style style) {
    // An empty text adds no part, and frozen makes a following setHint skip the previous part.
    frozen = text.isEmpty();
    if (frozen) return this;
    FontMetrics fm = metrics(style);
    addPart(text, style, fm.stringWidth(text), fm.getHeight());
    return this;
  }

  @NotNull
  @Override
  public IconTarget withIcon(@NotNull Icon icon, @Nullable Style style) {
    frozen = false;
    addPart(icon, style, icon.getIconWidth(), icon.getIconHeight());
    return this;
  }

  @NotNull
  @Override
  public IconTarget withSpacing(@NotNull Dimens spacing) {
    frozen = false;
    addPart(spacing, null, spacing.value, 0);
    return this;
  }

  /** Text read from a snapshot, shown up to a few hundred characters. */
  public void appendComponent(@NotNull LongText longText, @NotNull Style style) {
    frozen = false;
    FontMetrics fm = metrics(style);
    // Measured on at most 500 characters, the same count paintComponent and Highlight use, so
    // widths match the painted text.
    addPart(longText, style, fm.stringWidth(longText.resolve(500)), fm.getHeight());
  }

  public @NotNull IconTarget appendText(@NotNull String text, @NotNull Style style, boolean selected) {
    // The style is adjusted for selection before it is appended.
    return appendText(text, style.forSelected(selected));
  }

  /** The tooltip of the last part. */
  public void setHint(@Nullable String hint) {
    if (frozen || hints.isEmpty()) return;
    hints.set(hints.size() - 1, hint);
  }

  @Override
  public @Nullable String getToolTipText(@NotNull MouseEvent event) {
    int i = indexAt(event.getX(), event.getY());
    // Over a part with no hint this gives null, so no tooltip shows; off the parts the component's
    // own tooltip is used.
    return i == -1 ? super.getToolTipText(event) : hints.get(i);
  }

  public final void addHighlight(@Nullable Matcher matcher) {
    this.matcher = matcher;
    refresh();
  }

  public final void setMatcher(@Nullable Matcher matcher) {
    addHighlight(matcher);
  }

  public final boolean isHighlighted() {
    return isHovered();
  }

  public @NotNull Row setStyledText(@NotNull String text, @NotNull Style style) { withText(text, style); return this; }

  /** Whether the matcher finds something in the text. */
  public final boolean isHovered() {
    return column.find();
  }

  // The other names callers use for the appends.

  public @NotNull Row addText(@NotNull String text, @NotNull Style style) { withText(text, style); return this; }
  public @NotNull Row addStyledText(@NotNull String text, @NotNull Style style) { withText(text, style); return this; }
  public @NotNull Row add(@NotNull String text, @NotNull Style style) { withText(text, style); return this; }
  public @NotNull Row addLink(@NotNull String text) { withText(text, Style.ACCENT_TEXT); return this; }
  public @NotNull Row addDefaultText(@NotNull String text) { withDefaultText(text); return this; }
  public @NotNull Row addTitle(@NotNull String text) { withDefaultText(text); return this; }
  public @NotNull Row append(@NotNull String text) { withDefaultText(text); return this; }
  public @NotNull Row addIcon(@NotNull Icon icon) { withIconOnly(icon); return this; }
  public @NotNull Row appendIcon(@NotNull Icon icon) { withIconOnly(icon); return this; }
  public @NotNull Row add(@NotNull Icon icon) { withIconOnly(icon); return this; }
  public @NotNull Row addGap(@NotNull Dimens spacing) { withSpacing(spacing); return this; }
  public @NotNull Row addSpacing(@NotNull Dimens spacing) { withSpacing(spacing); return this; }
  public @NotNull Row add(@NotNull Dimens spacing) { withSpacing(spacing); return this; }

  /** The parts as text: gaps and icons become one space. */
  public final @NotNull String getPlainText() {
    StringBuilder out = new StringBuilder();
    for (Object item : components) {
      if (item instanceof String) {
        out.append((String)item);
      }
      else if (item instanceof LongText) {
        // Up to 10000 characters here, more than the 500 painted, so the text returned is fuller
        // than what is shown.
        out.append(((LongText)item).resolve(10000));
      }
      else if (out.length() > 0 && out.charAt(out.length() - 1) != ' ') {
        // Never at the start and never after another space.
        out.append(' ');
      }
    }
    // Also drops the space a trailing gap or icon left.
    return out.toString().trim();
  }

  public final @NotNull String getText() {
    return getPlainText();
  }

  @Override
  public Dimension getPreferredSize() {
    // A copy, so callers cannot change the stored size.
    return new Dimension(preferredSize);
  }

  @Override
  public Dimension getMinimumSize() {
    // Layouts that honour the minimum size never squeeze the row below its content.
    return getPreferredSize();
  }

  @Override
  protected void paintComponent(Graphics g) {
    Rectangle area = g.getClipBounds();
    if (area == null) area = new Rectangle(0, 0, getWidth(), getHeight());
    if (isOpaque()) {
      g.setColor(getBackground());
      g.fillRect(area.x, area.y, area.width, area.height);
    }
    int n = components.size();
    // The background is filled first, so an empty row still paints it.
    if (n == 0) return;

    int h = getHeight();
    if (column.find()) {
      column.measure();
      g.setColor(ThemeColors.selectionPalette.highlightColor);
      // Leaves one pixel clear at the top and bottom; maxWidth is a width, not an end x.
      g.fillRect(column.minWidth, 1, column.maxWidth, h - 2);
    }

    FontMetrics plain = fontCache.getStyledMetrics(fontCache.getFont().getStyle() & (Font.BOLD | Font.ITALIC));
    // Every part shares the plain font's baseline, centred vertically. Example: height 20, font
    // height 14 and ascent 11 give baseline 14.
    int baseline = (h - plain.getHeight()) / 2 + plain.getAscent();
    int descent = plain.getDescent();
    for (int i = 0; i < n; i++) {
      Object item = components.get(i);
      int left = starts.get(i);
      int width = sizes.get(i);
      // Starts grow left to right, so the first part past the clip's right edge ends the painting.
      if (left + width < area.x) continue;
      if (left > area.x + area.width) return;
      Style style = styles.get(i);
      if (item instanceof String || item instanceof LongText) {
        String text = item instanceof String ? (String)item : ((LongText)item).resolve(500);
        g.setColor(style.getColor());
        g.setFont(fontCache.getStyledFont(style.style & (Style.STYLE_BOLD | Style.STYLE_ITALIC)));
        PaintUtils.drawText(this, g, text, -1, left, baseline);
        // index is the hovered part, so an underlined style is drawn underlined only under the
        // mouse.
        if (style.isUnderlined() && index == i) {
          g.drawLine(left, baseline + descent - 1, left + width - 1, baseline + descent - 1);
        }
        if ((style.style & Style.STYLE_STRIKE) != 0) {
          int y = baseline - plain.getAscent() / 3;
          g.drawLine(left, y, left + width - 1, y);
        }
      }
      else if (item instanceof Icon) {
        Icon icon = (Icon)item;
        icon.paintIcon(this, g, left, (h - icon.getIconHeight()) / 2);
      }
    }
  }

  /**
   * Where the matcher hits the text of the parts: measure() sets minWidth to the x of the first
   * matched character and maxWidth to the width of the match.
   */
  protected final class Highlight {
    public int minWidth = -1;
    public int maxWidth = -1;
    private int start = -1;
    private int end = -1;

    boolean find() {
      if (matcher == null) return false;
      // Matched against the untrimmed text, whose positions xAt can map back to parts.
      matcher.reset(getPlainTextUntrimmed());
      // An empty match counts as no match, so nothing is highlighted for it.
      if (!matcher.find() || matcher.start() >= matcher.end()) return false;
      start = matcher.start();
      end = matcher.end();
      return true;
    }

    public void measure() {
      if (!find()) {
        minWidth = maxWidth = -1;
        return;
      }
      minWidth = xAt(start);
      maxWidth = xAt(end) - minWidth;
    }

    /** The x where the character at pos starts, for the text of getPlainTextUntrimmed. */
    private int xAt(int pos) {
      int seen = 0;
      int n = components.size();
      for (int i = 0; i < n; i++) {
        Object item = components.get(i);
        // A gap or icon counts as one character, as in getPlainTextUntrimmed.
        int length = item instanceof String ? ((String)item).length() : item instanceof LongText ? ((LongText)item).resolve(500).length() : 1;
        if (pos < seen + length) {
          // Inside a gap or icon the highlight starts at the part's left edge.
          if (length == 1 && !(item instanceof String) && !(item instanceof LongText)) return starts.get(i);
          String text = item instanceof String ? (String)item : ((LongText)item).resolve(500);
          // Example: "abc" starting at x 10 with pos 2 chars in gives 10 plus the width of "ab".
          return starts.get(i) + metrics(styles.get(i)).stringWidth(text.substring(0, pos - seen));
        }
        seen += length;
      }
      // A position at or past the end maps to the end of the last part, so a match reaching the
      // end gets its full width.
      return preferredSize.width - padding.right;
    }
  }

  /** One character for each gap and icon, so that positions map back to parts. */
  private @NotNull String getPlainTextUntrimmed() {
    StringBuilder out = new StringBuilder();
    for (Object item : components) {
      if (item instanceof String) out.append((String)item);
      else if (item instanceof LongText) out.append(((LongText)item).resolve(500));
      else out.append(' ');
    }
    return out.toString();
  }
}
