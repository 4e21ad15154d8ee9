/*
 * A Swing button look for one button that paints a rounded, vertically graded background and text
 * whose colors fade between two palette entries as the pointer enters and leaves. The constructor
 * creates an Animator that repaints this button and registers five tweens on it, so all of them
 * follow the same hover progress from 0 to 1. HoverListener, added in installUI, drives that
 * animator forward or back. paint picks a fixed gradient while the model is armed and a tweened
 * one otherwise, using the default-button palette when isDefaultButton holds. It then runs
 * BasicButtonUI's layout before painting the icon and text. RoundedButtonBorder asks
 * getBorderColor for the outline color, so border and fill share the same state.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.support.FieldAccessor;
import com.alvero.support.MethodInvoker;
import com.alvero.ui.ComponentBooleanMap;
import com.alvero.ui.PaintUtils;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

public final class AnimatedButtonUI extends BasicButtonUI {

    /**
     * A button for which this map's isSet returns true is styled as a default button, in addition
     * to a JButton whose own isDefaultButton is true.
     */
    @NotNull
    public static final ComponentBooleanMap DEFAULT_BUTTON_CHECKER = new ComponentBooleanMap();

    /**
     * Shared progress source: every tween below is registered on it in the constructor, so the
     * background, foregrounds and text fade together.
     */
    @NotNull
    private final Animator hoverAnimator;
    @NotNull
    private final GradientTween normalGradient;
    @NotNull
    private final GradientTween defaultGradient;
    @NotNull
    private final ColorTween normalForeground;
    @NotNull
    private final ColorTween defaultForeground;
    @NotNull
    private final ColorTween textColor;
    @NotNull
    private final AbstractButton button;
    @NotNull
    private final HoverListener hoverListener;

    /**
     * Each instance is tied to one button, because the animator and listener hold per-button
     * state; createUI therefore builds a new UI for every component.
     */
    public AnimatedButtonUI(@NotNull AbstractButton button) {
        super();
        this.button = button;
        // Each animation frame repaints only this button.
        hoverAnimator = new Animator(button) {
            @Override
            public void requestRepaint() {
                AnimatedButtonUI.this.button.repaint();
            }
        };

        final ThemeColors.ButtonPalette buttonPalette = ThemeColors.buttonPalette;
        normalGradient = new GradientTween(hoverAnimator, buttonPalette.primaryButtonStyle, buttonPalette.secondaryButtonStyle);
        defaultGradient = new GradientTween(hoverAnimator, buttonPalette.toggleButtonStyle, buttonPalette.toggleButtonAltStyle);

        normalForeground = new ColorTween(hoverAnimator, buttonPalette.buttonForeground, buttonPalette.buttonPressedForeground);
        defaultForeground = new ColorTween(hoverAnimator, buttonPalette.buttonHover, buttonPalette.buttonPressed);

        textColor = new ColorTween(hoverAnimator, buttonPalette.buttonText, buttonPalette.buttonDefaultText);

        hoverListener = new HoverListener();
    }

    public static ComponentUI createUI(@NotNull JComponent c) {
        // The cast means this UI can only be installed on an AbstractButton; any other component
        // fails with a ClassCastException.
        return new AnimatedButtonUI((AbstractButton) c);
    }

    @Override
    public void installUI(@NotNull JComponent c) {
        super.installUI(c);
        button.addMouseListener(hoverListener);
    }

    @Override
    public void uninstallUI(@NotNull JComponent c) {
        super.uninstallUI(c);
        // Removing the listener stops hover events from driving the animator once the UI is
        // replaced.
        button.removeMouseListener(hoverListener);
    }

    private boolean isDefaultButton() {
        return (button instanceof JButton && ((JButton) button).isDefaultButton()) ||
                DEFAULT_BUTTON_CHECKER.isSet(button);
    }

    /**
     * While armed, the color is a fixed palette entry picked by default-button status. Otherwise
     * it is the matching tween's color at the current hover progress, so the outline fades in step
     * with the fill.
     */
    @NotNull
    final Color getBorderColor() {
        Color color = null;
        if (button.getModel().isArmed()) {
            ColorUIResource fg = ThemeColors.buttonPalette.buttonHoverForeground;
            if (isDefaultButton()) {
                // pressed, default
                fg = ThemeColors.buttonPalette.buttonDisabled;
            }
            color = fg;
        } else {
            if (isDefaultButton()) {
                // normal, default
                color = defaultForeground.getColor();
            } else {
                // normal
                color = normalForeground.getColor();
            }
        }
        return color;
    }

    private Rectangle getIconRect() {
        // This field only holds current values after layoutText has run during the same paint.
        return (Rectangle) FieldAccessor.getField(BasicButtonUI.class, "iconRect", this);
    }

    private Rectangle getTextRect() {
        return (Rectangle) FieldAccessor.getField(BasicButtonUI.class, "textRect", this);
    }

    /**
     * Calls BasicButtonUI's private layout, which computes the icon and text rectangles for the
     * given size and returns the text to show. Any failure of the call is rethrown as an unchecked
     * exception.
     */
    private String layoutText(AbstractButton b, FontMetrics fm, int w, int h) {
        try {
            return (String) new MethodInvoker(BasicButtonUI.class, "layout", AbstractButton.class, FontMetrics.class, int.class, int.class).invoke(this, b, fm, w, h);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void paintText(@NotNull final Graphics g, @NotNull final JComponent c, @NotNull final Rectangle textRect, @NotNull final String text) {
        // Nothing is drawn for empty text, so no graphics state is changed.
        if (text.isEmpty()) {
            return;
        }

        final ButtonModel model = button.getModel();
        final FontMetrics fm = PaintUtils.measureFontMetrics(g, c);
        final int mnemonicIndex = button.getDisplayedMnemonicIndex();

        if (model.isEnabled()) {
            RestoringGraphics2D gfx = new RestoringGraphics2D(g);
            try {
                gfx.enableAntialiasing();

                // The text shift offset moves the text while pressed; the baseline is the
                // rectangle top plus the font ascent.
                final int xc = textRect.x + getTextShiftOffset();
                final int yc = textRect.y + fm.getAscent() + getTextShiftOffset();

                ThemeColors.ButtonPalette pl = ThemeColors.buttonPalette;
                // Only a default button that is not armed gets a stroked glyph outline, drawn
                // before the fill so the filled text sits on top of it.
                if (isDefaultButton() && !model.isArmed()) {
                    // outline of the default button's text, while in non-armed state
                    gfx.setColor(pl.buttonBorder);
                    Shape textSh = new TextLayout(text, gfx.getFont(), gfx.getFontRenderContext())
                            .getOutline(AffineTransform.getTranslateInstance(xc, yc + 0.5));
                    gfx.setStroke(pl.buttonStroke);
                    gfx.draw(textSh);
                }

                // Default buttons use a fixed color; all other buttons use the hover-tweened text
                // color.
                final Color color;
                if (isDefaultButton()) {
                    color = pl.buttonBackgroundWhite;
                } else {
                    color = textColor.getColor();
                }
                g.setColor(color);
                PaintUtils.drawText(c, g, text, mnemonicIndex, xc, yc);
            } finally {
                gfx.restoreState();
            }
        } else {
            // A disabled button draws the text twice without antialiasing: a brighter copy at the
            // normal position, then a darker copy one pixel up and left, giving an engraved look.
            g.setColor(button.getBackground().brighter());
            PaintUtils.drawText(c, g, text, mnemonicIndex, textRect.x, textRect.y + fm.getAscent());
            g.setColor(button.getBackground().darker());
            PaintUtils.drawText(c, g, text, mnemonicIndex, textRect.x - 1, textRect.y + fm.getAscent() - 1);
        }
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        RestoringGraphics2D gfx = new RestoringGraphics2D(g);
        try {
            gfx.enableAntialiasing();
            ColorPair gradient = null;
            final ThemeColors.ButtonPalette pl = ThemeColors.buttonPalette;
            // An armed button gets a fixed pressed gradient, and any running hover tween is
            // ignored for the fill. The gradient runs from the top edge to the last pixel row.
            if (button.getModel().isArmed()) {
                if (isDefaultButton()) {
                    gradient = pl.pressedButtonStyle;
                } else {
                    gradient = pl.tertiaryButtonStyle;
                }
                gfx.setPaint(new GradientPaint(0, 0, gradient.first, 0, button.getHeight() - 1, gradient.second));
            } else {
                if (isDefaultButton()) {
                    gradient = defaultGradient.getGradient();
                } else {
                    gradient = normalGradient.getGradient();
                }
                gfx.setPaint(new GradientPaint(0, 0, gradient.first, 0, c.getHeight() - 1, gradient.second));
            }
            // The corner arc matches the one RoundedButtonBorder uses, so fill and outline corners
            // line up.
            final int arc = 4;
            g.fillRoundRect(0, 0, c.getWidth(), c.getHeight(), arc, arc);

            final FontMetrics fontMetrics = PaintUtils.measureFontMetrics(gfx, button);
            // Layout must run first: it fills the icon and text rectangles that the next two calls
            // read back.
            final String text = layoutText(button, fontMetrics, button.getWidth(), button.getHeight());
            paintIcon(gfx, c, getIconRect());
            paintText(gfx, c, getTextRect(), text);
        } finally {
            gfx.restoreState();
        }
    }

    /**
     * Entering a disabled button does nothing. Leaving always runs the animator back, so a button
     * disabled while hovered still fades out.
     */
    private final class HoverListener extends MouseAdapter {
        @Override
        public void mouseEntered(@NotNull MouseEvent e) {
            if (!button.isEnabled()) {
                return;
            }
            hoverAnimator.setActive(true);
        }

        @Override
        public void mouseExited(@NotNull MouseEvent e) {
            hoverAnimator.setActive(false);
        }
    }
}
