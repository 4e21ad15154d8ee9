/*
 * A scroll bar look with no arrow buttons, whose thumb colors animate on rollover.
 * setThumbRollover drives an Animator that repaints only the thumb area. The thumb fill and
 * outline colors come from a gradient tween and a color tween bound to that animator. The layout
 * methods let the track fill the whole bar and place the thumb themselves, reading the scroll
 * value through reflection into BasicScrollBarUI.getValue. paintThumb chooses the gradient
 * direction by orientation, and paintTrack fills the track with the component background.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;
import com.alvero.support.MethodInvoker;

import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

final public class ScrollBarThumbUI extends BasicScrollBarUI {
    @NotNull
    private final Animator hoverState;

    @NotNull
    private final ColorTween thumbColors;

    @NotNull
    private final GradientTween  gradientColors;

    public ScrollBarThumbUI(@NotNull JScrollBar scrollbar) {
        hoverState = new Animator(scrollbar) {
            @Override
            public void requestRepaint() {
                // Only the current thumb rectangle is repainted, because only the thumb colors
                // animate.
                ScrollBarThumbUI.this.scrollbar.repaint(ScrollBarThumbUI.this.getThumbBounds());
            }
        };

        thumbColors = new ColorTween(hoverState, ThemeColors.scrollPanePalette.thumbColor, ThemeColors.scrollPanePalette.thumbHoverColor);
        gradientColors = new GradientTween(hoverState, ThemeColors.scrollPanePalette.gradientStartColor, ThemeColors.scrollPanePalette.gradientEndColor);
    }

    public static ComponentUI createUI(@NotNull JComponent c) {
        return new ScrollBarThumbUI((JScrollBar) c);
    }

    @Override
    protected void installComponents() {
        // The arrow buttons exist only after super.installComponents, so they must be hidden after
        // it; the layout methods below also give them no space.
        super.installComponents();

        // hide decrement/increment buttons
        incrButton.setVisible(false);
        decrButton.setVisible(false);
    }

    @Override
    protected void setThumbRollover(boolean active) {
        // Repeated calls with an unchanged value return early, so the animator sees only real
        // changes.
        if (isThumbRollover() == active)
            return;

        super.setThumbRollover(active);

        hoverState.setActive(active);
    }

    // calls BasicScrollBarUI.getValue, which is not accessible by subclasses
    private int readScrollValue(@NotNull JScrollBar scrollbar) {
        try {
            // Reflection reaches the private getValue, which can return BasicScrollBarUI's cached
            // value unless ScrollBarTweaks has turned that cache off. Any failure is rethrown
            // unchecked, so layout stops rather than continuing without a value.
            MethodInvoker method = new MethodInvoker(BasicScrollBarUI.class, "getValue", JScrollBar.class);
            return (int) method.invoke(this, scrollbar);
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void layoutVScrollbar(@NotNull JScrollBar scrollbar) {
        // the track takes the whole scroll bar, there are no buttons
        Insets sbInsets = scrollbar.getInsets();
        trackRect.setBounds(sbInsets.left, sbInsets.top,
                scrollbar.getWidth() - (sbInsets.left + sbInsets.right),
                scrollbar.getHeight() - (sbInsets.top + sbInsets.bottom));

        double min = scrollbar.getMinimum();
        double extent = scrollbar.getVisibleAmount();
        // The maximum is widened to double before subtracting, so max - min cannot overflow int.
        double range = (double) scrollbar.getMaximum() - min;
        double value = readScrollValue(scrollbar);

        int sbsize = trackRect.height;

        // thumb height in proportion to the visible part, within the thumb size limits
        int thumbH = (range <= 0) ? getMaximumThumbSize().height :
                (int) (sbsize * (extent / range));
        // Example: a track of 200, extent 20 and range 100 give 200 * 0.2 = 40, which is then
        // clamped between the minimum and maximum thumb heights. When the range is 0 or less, the
        // maximum height is taken before clamping.
        thumbH = Math.max(thumbH, getMinimumThumbSize().height);
        thumbH = Math.min(thumbH, getMaximumThumbSize().height);

        // at the bottom of the track unless the value is below its maximum
        int thumbTop = scrollbar.getHeight() - sbInsets.bottom - thumbH;
        // When value is below max - extent, the thumb moves off the bottom. With thumbRange 160,
        // value - min = 40 and range - extent = 80, thumbTop is (int)(0.5 + 80) = 80 plus the top
        // inset; adding 0.5 rounds the non-negative result.
        if (value < (scrollbar.getMaximum() - scrollbar.getVisibleAmount())) {
            float thumbRange = trackRect.height - thumbH;
            thumbTop = (int) (0.5f + (thumbRange * ((value - min) / (range - extent))));
            thumbTop += sbInsets.top;
        }

        // nothing to scroll: no thumb
        if (scrollbar.getMinimum() + scrollbar.getVisibleAmount() >=
                scrollbar.getMaximum()) {
            // When min + extent reaches max, the thumb gets zero height regardless of the value
            // computed above.
            thumbH = 0;
        }
        // The thumb spans the full track width, starting at the left inset.
        setThumbBounds(sbInsets.left, thumbTop, trackRect.width, thumbH);
    }

    @Override
    protected void layoutHScrollbar(@NotNull JScrollBar scrollbar) {
        // the track takes the whole scroll bar, there are no buttons
        Insets sbInsets = scrollbar.getInsets();
        trackRect.setBounds(sbInsets.left, sbInsets.top,
                scrollbar.getWidth() - (sbInsets.left + sbInsets.right),
                scrollbar.getHeight() - (sbInsets.top + sbInsets.bottom));

        double min = scrollbar.getMinimum();
        double extent = scrollbar.getVisibleAmount();
        double range = (double) scrollbar.getMaximum() - min;
        double value = readScrollValue(scrollbar);

        int sbsize = trackRect.width;

        // thumb width in proportion to the visible part, within the thumb size limits
        int thumbW = (range <= 0) ? getMaximumThumbSize().width :
                (int) (sbsize * (extent / range));
        // Same sizing as the vertical layout, applied to the track width.
        thumbW = Math.max(thumbW, getMinimumThumbSize().width);
        thumbW = Math.min(thumbW, getMaximumThumbSize().width);

        // at the right end of the track unless the value is below its maximum
        int thumbLeft = scrollbar.getWidth() - sbInsets.right - thumbW;
        if (value < (scrollbar.getMaximum() - scrollbar.getVisibleAmount())) {
            float thumbRange = trackRect.width - thumbW;
            // Same rounding as the vertical layout, offset by the left inset.
            thumbLeft = (int) (0.5f + (thumbRange * ((value - min) / (range - extent))));
            thumbLeft += sbInsets.left;
        }

        // nothing to scroll: no thumb
        if (scrollbar.getMinimum() + scrollbar.getVisibleAmount() >=
                scrollbar.getMaximum()) {
            // When there is nothing to scroll, the thumb gets zero width regardless of the value
            // computed above.
            thumbW = 0;
        }
        setThumbBounds(thumbLeft, sbInsets.top, thumbW, trackRect.height);
    }

    @Override
    protected void paintTrack(Graphics g, JComponent c, Rectangle trackBounds) {
        // The whole track is painted with the component background and nothing else; restoreState
        // runs in finally.
        RestoringGraphics2D g0 = new RestoringGraphics2D(g);
        try {
            g0.setColor(c.getBackground());
            g0.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
        } finally {
            g0.restoreState();
        }
    }

    @Override
    protected void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds) {
        if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
            paintVerticalThumb(g, thumbBounds);
        } else {
            paintHorizontalThumb(g, thumbBounds);
        }
    }

    private void paintVerticalThumb(@NotNull Graphics g, @NotNull Rectangle thumbBounds) {
        RestoringGraphics2D g0 = new RestoringGraphics2D(g);

        try {
            g0.enableAntialiasing();

            ColorPair gradient = gradientColors.getGradient();

            // The paint is saved and restored in the inner finally, so the outline below is drawn
            // with a plain color instead of the gradient.
            Paint paint = g0.getPaint();
            try {
                // The gradient runs left to right across the thumb width, so a vertical thumb is
                // shaded across its narrow side.
                g0.setPaint(new GradientPaint(
                        thumbBounds.x + 1, thumbBounds.y + 1, gradient.first,
                        thumbBounds.x + thumbBounds.width - 3, thumbBounds.y + 1, gradient.second));
                // The fill is offset 1 pixel from the top-left and shrunk by 3, leaving a margin
                // inside the thumb bounds, with corner arcs of 2.
                g0.fillRoundRect(thumbBounds.x + 1, thumbBounds.y + 1, thumbBounds.width - 3, thumbBounds.height - 3, 2, 2);
            } finally {
                g0.setPaint(paint);
            }


            // outline border
            g0.setColor(thumbColors.getColor());
            // The outline uses the same rectangle as the fill.
            g0.drawRoundRect(thumbBounds.x + 1, thumbBounds.y + 1, thumbBounds.width - 3, thumbBounds.height - 3, 2, 2);
        } finally {
            g0.restoreState();
        }
    }


    private void paintHorizontalThumb(@NotNull Graphics g, @NotNull Rectangle thumbBounds) {
        RestoringGraphics2D g0 = new RestoringGraphics2D(g);

        try {
            g0.enableAntialiasing();

            ColorPair gradient = gradientColors.getGradient();

            Paint paint = g0.getPaint();
            try {
                // The gradient runs top to bottom here, again across the thumb's narrow side.
                g0.setPaint(new GradientPaint(
                        thumbBounds.x + 1, thumbBounds.y + 1, gradient.first,
                        thumbBounds.x + 1, thumbBounds.y + thumbBounds.height - 3, gradient.second));

                g0.fillRoundRect(thumbBounds.x + 1, thumbBounds.y + 1, thumbBounds.width - 3, thumbBounds.height - 3, 2, 2);
            } finally {
                g0.setPaint(paint);
            }

            // outline border
            g0.setColor(thumbColors.getColor());
            g0.drawRoundRect(thumbBounds.x + 1, thumbBounds.y + 1, thumbBounds.width - 3, thumbBounds.height - 3, 2, 2);
        } finally {
            g0.restoreState();
        }
    }

    @Override
    public Rectangle getThumbBounds() {
        // Made public with the same result as the superclass.
        return super.getThumbBounds();
    }
}
