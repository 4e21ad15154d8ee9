/*
 * Provides small painting and keyboard helpers for Swing components: underlined text, text split
 * between two colors at an x position, dotted lines on even pixels, and the text antialiasing
 * hint. It also builds the platform-specific keystrokes for cut, copy and paste. FileChooserHelper
 * uses the first keystroke of each list as the accelerator of its text menu items.
 */
package com.alvero.ui;

import com.alvero.util2.NotUsedYet;
import com.alvero.support.Platform;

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

import org.jetbrains.annotations.NotNull;

public final class Painting {

    /**
     * See {@link BasicGraphicsUtils#drawStringUnderlineCharAt(JComponent, Graphics2D, String, int, int, int)}
     */
    public static void drawStringUnderlined(
            @NotNull JComponent c, @NotNull Graphics g, String text, int underlinedIndex, int x, int y) {
        BasicGraphicsUtils.drawStringUnderlineCharAt(c, (Graphics2D) g, text, underlinedIndex, x, y);
    }

    /**
     * @param clipX the boundary between blue and red
     */
    public static void drawStringUnderlinedClipped(@NotNull JComponent c,
            @NotNull Graphics g,
            @NotNull String text,
            int underlinedIndex,
            int x,
            int y,
            @NotNull Color blueColor,
            @NotNull Color redColor,
            int clipX) {
        // The clip is saved so the finally block can restore it after clipRect narrows it.
        Rectangle globalClip = g.getClipBounds();
        try {
            // When the text starts at or left of clipX, it is drawn fully in blue first, and the
            // red pass then covers its right part.
            if (x <= clipX) {
                g.setColor(blueColor);
                drawStringUnderlined(c, g, text, underlinedIndex, x, y);
            } else {
                NotUsedYet.reached();
            }

            g.setColor(redColor);
            // clipRect intersects with the current clip. E.g. with clipX 50 and width 200, the red
            // pass paints only x 50 to 199, so text left of 50 stays blue.
            g.clipRect(clipX, 0, c.getWidth() - clipX, c.getHeight());
            drawStringUnderlined(c, g, text, underlinedIndex, x, y);
        } finally {
            g.setClip(globalClip);
        }
    }

    public static void enableTextAntialiasing(@NotNull JComponent c) {
        RenderingHints.Key key = RenderingHints.KEY_TEXT_ANTIALIASING;
        // Copies the look and feel's default text antialiasing value into the component's client
        // properties under the same hint key.
        c.putClientProperty(key, UIManager.getDefaults().get(key));
    }

    /**
     * Draws a dotted horizontal line, one dot at every even x.
     */
    public static void drawHorizontalDots(Graphics g, int xFrom, int y, int xTo) {
        // Rounding xFrom up to even keeps dots on even x, e.g. xFrom 3 and xTo 9 give dots at 4, 6
        // and 8; negative odd values also round up, e.g. -3 becomes -2. If xFrom is greater than
        // xTo, nothing is drawn.
        if (xFrom % 2 != 0) {
            xFrom++;
        }

        for (int x = xFrom; x <= xTo; x += 2) {
            g.drawLine(x, y, x, y);
        }
    }

    /**
     * Draws a dotted vertical line, one dot at every even y.
     */
    public static void drawVerticalDots(@NotNull Graphics g, int x, int yFrom, int yTo) {
        // Equal ends draw nothing, not even one dot.
        if (yFrom == yTo) {
            return;
        }

        // The ends may come in either order, e.g. yFrom 9 and yTo 2 give dots at 2, 4, 6 and 8.
        int min = Math.min(yFrom, yTo);
        int max = Math.max(yFrom, yTo);
        if (min % 2 != 0) {
            min++;
        }

        for (int y = min; y <= max; y += 2) {
            g.drawLine(x, y, x, y);
        }
    }

    @NotNull
    public static FontMetrics getComponentFontMetrics(@NotNull Graphics g, @NotNull JComponent c) {
        // Uses the font currently set on the Graphics, which may differ from the component's own
        // font.
        return c.getFontMetrics(g.getFont());
    }

    @NotNull
    public static List<? extends KeyStroke> getCutKeyStrokes() {
        // Mac returns only Command+X; other platforms return Ctrl+X first and Shift+Delete second,
        // and the order matters to callers that take the first entry.
        if (Platform.getInstance().isMac()) {
            return List.of(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK));
        } else {
            return List.of(
                    KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK),
                    KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK)
            );
        }
    }

    @NotNull
    public static List<? extends KeyStroke> getCopyKeyStrokes() {
        // Mac returns only Command+C; other platforms return Ctrl+C first, then Ctrl+Insert.
        if (Platform.getInstance().isMac()) {
            return List.of(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK));
        } else {
            return List.of(
                    KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK),
                    KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_DOWN_MASK)
            );
        }
    }

    @NotNull
    public static List<? extends KeyStroke> getPasteKeyStrokes() {
        // Mac returns only Command+V; other platforms return Ctrl+V first, then Shift+Insert.
        if (Platform.getInstance().isMac()) {
            return List.of(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK));
        } else {
            return List.of(
                    KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK),
                    KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_DOWN_MASK)
            );
        }
    }
}
