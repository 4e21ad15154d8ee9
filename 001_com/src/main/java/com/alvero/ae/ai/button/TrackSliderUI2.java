/*
 * Paints a slider with a rounded track split at the thumb into a filled part and an unfilled part,
 * tick marks, and a pointed thumb whose colors follow a hover animation. The static initializer
 * builds the thumb outlines once, from the same size formula that getThumbSize returns, so the
 * polygons fit thumbRect. installUI attaches a mouse listener that turns the thumbHover animator
 * on when the pointer enters and off when it leaves. The thumb painters read the current outline
 * color and fill gradient from the two tweens tied to that animator.
 */
package com.alvero.ae.ai.button;

import com.alvero.annotations.NotNull;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

public class TrackSliderUI2 extends BasicSliderUI {
    private final static int THUMB_LENGTH = 11;
    /**
     * Used both as the arc size of the track's rounded corners and as the distance the track sits
     * inside trackRect across its thickness.
     */
    private final static int TRACK_OFFSET = TrackSliderUI.cornerArc;

    private static final int TICK_INSET = 3;

    private static final int SPACER = 5;

    private static final int LABEL_GAP = 3;

    @NotNull
    private static final Polygon horizontalThumbShape;
    @NotNull
    private static final Polygon verticalThumbShape;

    // Thumb outlines: a box with a pointed end
    static {
        final ThemeColors.SliderPalette palette = ThemeColors.sliderPalette;

        final Dimension thumbSize = thumbSize(false);
        final int xc = (int)(thumbSize.width / 2d + 0.5) - 1;
        final int w = thumbSize.width - 1;
        // o is the tip's y, trackHeight + 11. With an example track height of 4, the thumb is 11
        // by 19, xc is 5, w is 10 and o is 15, giving a box with trimmed top corners whose bottom
        // narrows to a point at (5,15).
        final int o = TRACK_OFFSET + palette.trackHeight + LABEL_GAP - 1 + SPACER;
        horizontalThumbShape = new Polygon(new int[] {1, w - 1, w, w, xc, 0, 0},
                                           new int[] {0, 0, 1, o - 5,  o, o - 5, 1}, 7);

        final ThemeColors.SliderPalette verticalPalette = ThemeColors.sliderPalette;
        final Dimension ts = thumbSize(true);
        final int o2 = TRACK_OFFSET + verticalPalette.trackHeight + LABEL_GAP - 1 + SPACER;
        // The vertical thumb is the same outline turned to point right, with its tip at (o2, yc),
        // where yc is 5 for the 11-pixel thumb length.
        final int yc = (int)(ts.height / 2d + 0.5) - 1;
        final int h = ts.height - 1;
        verticalThumbShape = new Polygon(new int[] {1, o2 - 5, o2, o2 - 5, 1, 0, 0},
                                         new int[] {0, 0, yc, h, h, h - 1, 1}, 7);
    }

    @NotNull
    private final Animator thumbHover;

    @NotNull
    private final ColorTween outlineColors;

    @NotNull
    private final GradientTween fillColors;

    private TrackSliderUI2(@NotNull JSlider slider) {
        super(slider);

        // Repaints only the thumb's rectangle as the animation advances, because the tweens it
        // drives are used only when painting the thumb.
        thumbHover = new Animator(slider) {
            @Override
            public void requestRepaint() {
                slider.repaint(thumbRect);
            }
        };

        // Both tweens are driven by thumbHover and supply the thumb's outline color and fill
        // gradient at paint time, between start and end colors taken from the scroll pane palette.
        outlineColors = new ColorTween(thumbHover, ThemeColors.scrollPanePalette.thumbOutlineStart, ThemeColors.scrollPanePalette.thumbOutlineEnd);
        fillColors = new GradientTween(thumbHover, ThemeColors.scrollPanePalette.thumbFillStart, ThemeColors.scrollPanePalette.thumbFillEnd);
    }

    @Override
    public void installUI(@NotNull JComponent c) {
        super.installUI(c);
        // The listener is added after the base install and removed before the base uninstall, so
        // it is attached only while this UI is installed.
        c.addMouseListener(hoverListener);
    }

    @Override
    public void uninstallUI(@NotNull JComponent c) {
        c.removeMouseListener(hoverListener);
        super.uninstallUI(c);
    }

    public static ComponentUI createUI(@NotNull JComponent c) {
        return new TrackSliderUI2((JSlider)c);
    }

    @Override
    protected Dimension getThumbSize() {
        // BasicSliderUI sizes thumbRect from this value, so the thumb polygons, built from the
        // same formula, match it.
        return thumbSize(slider.getOrientation() == JSlider.VERTICAL);
    }

    private static Dimension thumbSize(boolean vertical) {
        final ThemeColors.SliderPalette palette = ThemeColors.sliderPalette;
        // The thumb's thickness is trackHeight + 15. For an example track height of 4, a
        // horizontal thumb is 11 wide and 19 tall, and a vertical one is 19 wide and 11 tall.
        final int length = TICK_INSET + palette.trackHeight + TICK_INSET + SPACER + LABEL_GAP + 1;
        return vertical ? new Dimension(length, THUMB_LENGTH) : new Dimension(THUMB_LENGTH, length);
    }

    @Override
    protected int getTickLength() {
        return 8;
    }

    @Override
    protected void paintMinorTickForHorizSlider(@SuppressWarnings("NullableProblems") Graphics g,
                                                @SuppressWarnings("NullableProblems") Rectangle tickBounds,
                                                int x) {
        final ThemeColors.SliderPalette palette = ThemeColors.sliderPalette;
        g.setColor(palette.sliderTick);
        // Minor ticks are 3-pixel lines from 1 to 3 in the tick color, while major ticks run from
        // 0 to 4 in the border color, so major ticks stick out at both ends.
        g.drawLine(x, 1, x, 3);
    }

    @Override
    protected void paintMajorTickForHorizSlider(@SuppressWarnings("NullableProblems") Graphics g,
                                                @SuppressWarnings("NullableProblems") Rectangle tickBounds,
                                                int x) {
        final ThemeColors.SliderPalette palette = ThemeColors.sliderPalette;
        g.setColor(palette.sliderBorder);
        g.drawLine(x, 0, x, 4);
    }

    @Override
    protected void paintMinorTickForVertSlider(@SuppressWarnings("NullableProblems") Graphics g,
                                               @SuppressWarnings("NullableProblems") Rectangle tickBounds,
                                               int y) {
        final ThemeColors.SliderPalette palette = ThemeColors.sliderPalette;
        g.setColor(palette.sliderTick);
        g.drawLine(1, y, 3, y);
    }

    @Override
    protected void paintMajorTickForVertSlider(@SuppressWarnings("NullableProblems") Graphics g,
                                               @SuppressWarnings("NullableProblems") Rectangle tickBounds,
                                               int y) {
        final ThemeColors.SliderPalette palette = ThemeColors.sliderPalette;
        g.setColor(palette.sliderBorder);
        g.drawLine(0, y, 4, y);
    }

    private int getTrackOffset() {
        // Gives the track's starting coordinate across its thickness: x for a vertical slider, y
        // for a horizontal one, in both cases 4 pixels inside trackRect.
        return slider.getOrientation() == JSlider.VERTICAL ? trackRect.x + TRACK_OFFSET : trackRect.y + TRACK_OFFSET;
    }

    private void paintHorizontalTrackPart(@NotNull RestoringGraphics2D g, @NotNull Color topColor, @NotNull Color bottomColor) {
        final ThemeColors.SliderPalette palette = ThemeColors.sliderPalette;
        final int y = getTrackOffset();
        g.setColor(topColor);
        // Each part fills and outlines the whole track length; the clip set by paintTrack decides
        // which segment shows.
        g.fillRoundRect(trackRect.x, y, trackRect.width, palette.trackHeight, TRACK_OFFSET, TRACK_OFFSET);
        g.setColor(bottomColor);
        // The outline is one pixel smaller than the fill in each direction, so its right and
        // bottom edges land on the fill's last pixels.
        g.drawRoundRect(trackRect.x, y, trackRect.width - 1, palette.trackHeight - 1, TRACK_OFFSET, TRACK_OFFSET);
    }

    private void paintVerticalTrackPart(@NotNull RestoringGraphics2D g, @NotNull Color leftColor, @NotNull Color rightColor) {
        final ThemeColors.SliderPalette palette = ThemeColors.sliderPalette;
        final int x = getTrackOffset();
        g.setColor(leftColor);
        g.fillRoundRect(x, trackRect.y, palette.trackHeight, trackRect.height, TRACK_OFFSET, TRACK_OFFSET);
        g.setColor(rightColor);
        g.drawRoundRect(x, trackRect.y, palette.trackHeight - 1, trackRect.height - 1, TRACK_OFFSET, TRACK_OFFSET);
    }

    @Override
    public void paintTrack(@NotNull Graphics graphics) {
        final RestoringGraphics2D g = new RestoringGraphics2D(graphics);
        try {
            g.enableAntialiasing();
            final ThemeColors.SliderPalette palette = ThemeColors.sliderPalette;

            // The track is painted in two parts, split at the thumb position
            if (slider.getOrientation() == JSlider.HORIZONTAL) {
                Rectangle originalClip = g.getClipBounds();
                try {
                    // lr runs from the track start to the thumb position and rr from there to the
                    // track end, each cut to the original clip. With trackRect.x 10, a width of
                    // 100 and the value at x 40, lr spans 10 to 40 and rr spans 40 to 110.
                    int cx = xPositionForValue(slider.getValue());
                    Rectangle lr = originalClip.intersection(
                            new Rectangle(trackRect.x, trackRect.y, cx - trackRect.x, trackRect.height));
                    Rectangle rr = originalClip.intersection(
                            new Rectangle(cx, trackRect.y, trackRect.x + trackRect.width - cx, trackRect.height));

                    // Uninverted, the minimum is at the left, so the left part gets the sliderFill
                    // pair; inverting swaps the two color pairs.
                    if (slider.getInverted()) {
                        g.setClip(lr);
                        paintHorizontalTrackPart(g, palette.sliderThumbHover, palette.sliderTrack);
                        g.setClip(rr);
                        paintHorizontalTrackPart(g, palette.sliderFill, palette.sliderThumb);
                    } else {
                        g.setClip(lr);
                        paintHorizontalTrackPart(g, palette.sliderFill, palette.sliderThumb);
                        g.setClip(rr);
                        paintHorizontalTrackPart(g, palette.sliderThumbHover, palette.sliderTrack);
                    }
                } finally {
                    // The clip is restored in finally so that later painting is not confined to
                    // the last part.
                    g.setClip(originalClip);
                }
            } else {
                Rectangle originalClip = g.getClipBounds();
                try {
                    int cy = yPositionForValue(slider.getValue());
                    Rectangle lr = originalClip.intersection(
                            new Rectangle(trackRect.x, trackRect.y, trackRect.width, cy - trackRect.y));
                    Rectangle rr = originalClip.intersection(
                            new Rectangle(trackRect.x, cy, trackRect.width, trackRect.y + trackRect.height - cy));

                    // A vertical slider's minimum is at the bottom, so when uninverted the lower
                    // part rr gets the sliderFill pair. In both orientations that pair marks the
                    // side between the minimum and the thumb.
                    if (!slider.getInverted()) {
                        g.setClip(lr);
                        paintVerticalTrackPart(g, palette.sliderThumbHover, palette.sliderTrack);
                        g.setClip(rr);
                        paintVerticalTrackPart(g, palette.sliderFill, palette.sliderThumb);
                    } else {
                        g.setClip(lr);
                        paintVerticalTrackPart(g, palette.sliderFill, palette.sliderThumb);
                        g.setClip(rr);
                        paintVerticalTrackPart(g, palette.sliderThumbHover, palette.sliderTrack);
                    }
                } finally {
                    g.setClip(originalClip);
                }
            }
        } finally {
            g.restoreState();
        }
    }

    @Override
    public void paintFocus(@SuppressWarnings("NullableProblems") Graphics g) {
        // Do nothing
    }

    @Override
    public void paintThumb(@NotNull Graphics graphics) {
        if (slider.getOrientation() == JSlider.VERTICAL) {
            paintVerticalThumb(graphics);
        } else {
            paintHorizontalThumb(graphics);
        }
    }

    private void paintVerticalThumb(@NotNull Graphics graphics) {
        final RestoringGraphics2D g = new RestoringGraphics2D(graphics);
        g.enableAntialiasing();
        try {
            // Paint thumb
            int x = getTrackOffset() - TRACK_OFFSET;
            g.translate(x, thumbRect.y);
            try {
                final Paint rememberPaint = g.getPaint();
                final ColorPair gradient = fillColors.getGradient();
                // The gradient runs across the thumb from x 1 to thumbRect.width - 4, which equals
                // the tip's x, o2; for the example 19-pixel thickness that is 15.
                g.setPaint(new GradientPaint(1, 1, gradient.first,
                                             thumbRect.width - TICK_INSET - 1, 1, gradient.second));
                g.fill(verticalThumbShape);
                g.setPaint(rememberPaint);

                g.setColor(outlineColors.getColor());
                g.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.draw(verticalThumbShape);
            } finally {
                g.translate(-x, -thumbRect.y);
            }
        } finally {
            g.restoreState();
        }
    }

    private void paintHorizontalThumb(@NotNull Graphics graphics) {
        final RestoringGraphics2D g = new RestoringGraphics2D(graphics);
        g.enableAntialiasing();
        try {
            // paint thumb
            int y = getTrackOffset() - TRACK_OFFSET;
            g.translate(thumbRect.x, y);
            try {
                final Paint rememberPaint = g.getPaint();
                final ColorPair gradient = fillColors.getGradient();
                // The gradient runs down from y 1 to thumbRect.height - 4, which equals the tip's
                // y, o; for the example 19-pixel thumb that is 15.
                g.setPaint(new GradientPaint(1, 1, gradient.first,
                                             1, thumbRect.height - TICK_INSET - 1, gradient.second));
                g.fill(horizontalThumbShape);
                g.setPaint(rememberPaint);

                g.setColor(outlineColors.getColor());
                g.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.draw(horizontalThumbShape);
            } finally {
                g.translate(-thumbRect.x, -y);
            }
        } finally {
            g.restoreState();
        }
    }

    /**
     * This is initialized before the constructor body runs. The same instance is added and
     * removed, so uninstallUI detaches exactly what installUI attached.
     */
    private final ThumbHoverListener hoverListener = new ThumbHoverListener();

    /**
     * Enter and exit events come from the whole slider, so the hover state follows the pointer
     * anywhere over the component, not just over the thumb.
     */
    private class ThumbHoverListener extends MouseAdapter {
        @Override
        public void mouseEntered(MouseEvent e) {
            thumbHover.setActive(true);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            thumbHover.setActive(false);
        }
    }
}
