package com.alvero.grid;

import com.alvero.annotations.NotNull;

import java.awt.Color;

/**
 * Look of the grid's overlay scroll bars ({@link ScrollBar} vertical, {@link LayerScrollBar}
 * horizontal), taken from {@link GridStyle}: a thin thumb that widens and changes color while the
 * pointer is over the bar or a drag is going on.
 */
public final class Theme {
  /**
   * Built once from GridStyle.DEFAULT and shared by both bars, so a change to that style changes
   * the vertical and horizontal bars alike.
   */
  public static final @NotNull Theme current = new Theme(GridStyle.DEFAULT);
  /** The same instance, under the name the horizontal bar uses. */
  public static final @NotNull Theme theme = current;

  /** The thumb never gets shorter than this, however long the content. */
  public final int minThumbLength;
  private final @NotNull ThemeStyle normal;
  private final @NotNull ThemeStyle hover;

  private Theme(@NotNull GridStyle style) {
    minThumbLength = style.thickBorder;
    // Both states share thinInset, so only the thumb width differs. With inset 2, a normal thumb
    // of 4 gives a bar 8 wide; a hover thumb of 8 gives 12.
    normal = new ThemeStyle(style.thinInset, style.smallCount, style.selectedStyle);
    hover = new ThemeStyle(style.thinInset, style.largeCount, style.defaultStyle);
  }

  public @NotNull ThemeStyle styleFor(boolean hover) {
    return hover ? this.hover : normal;
  }

  /** The widest bar of the two states, the strip to repaint when the state changes. */
  public int scrollBarWidth() {
    // Takes the maximum because the shown code does not make largeCount at least smallCount.
    return Math.max(normal.getWidth(), hover.getWidth());
  }

  public int barThickness() {
    return scrollBarWidth();
  }

  /**
   * One state of the thumb, measured across the bar: the thumb starts inset from the bar's outer
   * edge, is thumbWidth thick, and the bar is width wide (the thumb with an inset on both sides).
   */
  public static final class ThemeStyle {
    private final int inset;
    private final int thumbWidth;
    private final @NotNull Color thumbColor;

    ThemeStyle(int inset, int thumbWidth, @NotNull Color thumbColor) {
      this.inset = inset;
      this.thumbWidth = thumbWidth;
      this.thumbColor = thumbColor;
    }

    /**
     * The same inset serves as the offset on both axes.
     */
    public int getThumbX() {
      return inset;
    }

    public int getThumbY() {
      return inset;
    }

    public int getThumbWidth() {
      return thumbWidth;
    }

    public int getThumbSize() {
      return thumbWidth;
    }

    public int getWidth() {
      return thumbWidth + 2 * inset;
    }

    public int getBarHeight() {
      return getWidth();
    }

    public @NotNull Color getThumbColor() {
      return thumbColor;
    }
  }
}
