/*
 * Static helpers for painting label text and dotted lines, and for listing the clipboard key
 * strokes of the running platform. drawText is the one path to Swing's underline-aware string
 * painter. drawTwoToneText calls it twice, under different colors and clips, to split one label
 * into two colors at a pixel column. No state is kept between calls, and drawTwoToneText leaves
 * the Graphics set to its right color.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.support.Platform;
import com.alvero.support.Utils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;

public final class PaintUtils {
    /**
     * The Graphics must be a Graphics2D, or the cast throws ClassCastException. The baseline sits
     * at y, and underlinedCharPos is the index of the character to underline, with -1 meaning
     * none.
     */
    public static void drawText(@NotNull JComponent c, @NotNull Graphics g, String text, int underlinedCharPos, int x, int y) {
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (g == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        Graphics2D g2d = (Graphics2D) g;
        BasicGraphicsUtils.drawStringUnderlineCharAt(c, g2d, text, underlinedCharPos, x, y);
    }

    public static void drawTwoToneText(@NotNull JComponent c,
                                       @NotNull Graphics g, @NotNull String text, int underlinedCharPos,
                                       int x, int y,
                                       @NotNull Color leftColor, @NotNull Color rightColor, int halfWidth) {
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (g == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (text == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        if (leftColor == null) {
            throw new IllegalArgumentException("Parameter 7 must not be null");
        }
        if (rightColor == null) {
            throw new IllegalArgumentException("Parameter 8 must not be null");
        }
        // text left of halfWidth uses leftColor, the part from halfWidth on is redrawn clipped in rightColor
        Rectangle r = g.getClipBounds();
        try {
            // Text that starts right of the split has no left part, so the first pass is skipped.
            // For example, halfWidth 60 and x 40 paint the whole label in leftColor, then the
            // second pass repaints only columns 60 and beyond in rightColor.
            if (x <= halfWidth) {
                g.setColor(leftColor);
                drawText(c, g, text, underlinedCharPos, x, y);
            } else {
                Utils.noop();
            }
            g.setColor(rightColor);
            // clipRect intersects the existing clip, so the right pass stays inside the caller's
            // area. The rectangle runs from halfWidth to the component's right edge at full
            // height.
            g.clipRect(halfWidth, 0, c.getWidth() - halfWidth, c.getHeight());
            drawText(c, g, text, underlinedCharPos, x, y);
        } finally {
            // Restored in finally so the caller's clip survives a failed paint; a null saved clip
            // clears clipping again.
            g.setClip(r);
        }
    }

    public static void enableTextAntialiasing(@NotNull JComponent c) {
        if (c == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        RenderingHints.Key key = RenderingHints.KEY_TEXT_ANTIALIASING;
        // Copies the look-and-feel default for text antialiasing into a client property under the
        // same key. With no default, putting null removes any earlier value.
        c.putClientProperty(key, UIManager.getDefaults().get(key));
    }

    public static void drawDottedHorizontal(Graphics g, int x1, int y, int x2) {
        // The start is rounded up to an even column so dots from separate calls share one grid.
        // For example, x1 3 and x2 9 give single pixels at 4, 6 and 8, and an x1 beyond x2 draws
        // nothing.
        if (x1 % 2 != 0) {
            x1++;
        }
        for (int i = x1; i <= x2; i += 2) {
            g.drawLine(i, y, i, y);
        }
    }

    public static void drawDottedVertical(@NotNull Graphics g, int x, int y1, int y2) {
        if (g == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Equal ends draw nothing; otherwise the ends may come in either order.
        if (y1 == y2) {
            return;
        }
        int min = Math.min(y1, y2);
        int max = Math.max(y1, y2);
        if (min % 2 != 0) {
            min++;
        }
        for (int i = min; i <= max; i += 2) {
            g.drawLine(x, i, x, i);
        }
    }

    @NotNull
    public static FontMetrics measureFontMetrics(@NotNull Graphics g, @NotNull JComponent component) {
        if (g == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (component == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // The metrics are for the font currently set on the Graphics, obtained through the
        // component.
        FontMetrics fm = component.getFontMetrics(g.getFont());
        if (fm == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return fm;
    }

    @NotNull
    public static List<? extends KeyStroke> getCutKeyStrokes() {
        // Mac gives Command+X alone; other platforms give Ctrl+X and Shift+Delete, in an
        // unmodifiable List.of.
        if (Platform.getInstance().isMac()) {
            List<? extends KeyStroke> result = List.of(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK));
            if (result != null) {
                return result;
            }
        } else {
            List<? extends KeyStroke> result = List.of(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK));
            if (result != null) {
                return result;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    @NotNull
    public static List<? extends KeyStroke> getCopyKeyStrokes() {
        // Mac gives Command+C; elsewhere Ctrl+C and Ctrl+Insert.
        if (Platform.getInstance().isMac()) {
            List<? extends KeyStroke> result = List.of(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK));
            if (result != null) {
                return result;
            }
        } else {
            List<? extends KeyStroke> result = List.of(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK));
            if (result != null) {
                return result;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }

    @NotNull
    public static List<? extends KeyStroke> getPasteKeyStrokes() {
        // Mac gives Command+V; elsewhere Ctrl+V and Shift+Insert.
        if (Platform.getInstance().isMac()) {
            List<? extends KeyStroke> result = List.of(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK));
            if (result != null) {
                return result;
            }
        } else {
            List<? extends KeyStroke> result = List.of(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK), KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK));
            if (result != null) {
                return result;
            }
        }
        throw new IllegalStateException("Method must not return null");
    }
}
