/*
 * Paints a slider with a rounded two-tone track, an arrow-shaped thumb and short tick marks. The
 * track is painted twice, each time clipped to one side of the thumb, so the two sides get
 * different colors. The thumb's outline and fill colors come from ColorBlend and GradientBlend.
 * Both read the same Animator, which a mouse listener moves towards or away from hover and which
 * repaints the thumb on each frame. The thumb polygons are built once in the static block from
 * createThumbSize. Painting translates the graphics to the thumb's origin so those fixed
 * coordinates can be drawn as they are.
 */
package com.alvero.laf.metal;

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
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSliderUI;

import org.jetbrains.annotations.NotNull;

public class SliderUi extends BasicSliderUI {
    /**
     * Thumb extent along the track; createThumbSize uses it as the width for horizontal sliders
     * and as the height for vertical ones.
     */
    private static final int THUMB_LENGTH = 11;
    private static final int TRACK_INSET = 4;
    private static final int THUMB_GAP = 3;
    private static final int THUMB_MARGIN = 5;
    private static final int TICK_GAP = 3;

    private final @NotNull Animator thumbState;
    private final @NotNull ColorBlend thumbOutlinePainter;
    private final @NotNull GradientBlend thumbFillPainter;
    private final @NotNull HoverListener hoverListener = new HoverListener();

    private static final @NotNull Polygon horizThumbShape;
    private static final @NotNull Polygon vertThumbShape;

    static {
        {
            // The horizontal thumb is 11 by 21, giving border 10, width 10 and half (int)(5.5 +
            // 0.5) - 1 = 5; height is 12, so the points trace a box with clipped top corners and
            // the tip at (5, 17).
            Dimension thumbSize = createThumbSize(false);
            int arrowWidth = thumbSize.width;
            int border = arrowWidth - 1;
            int half = (int)(arrowWidth / 2.0 + 0.5) - 1;
            int width = thumbSize.width - 1;
            // length of the straight sides; the tip of the arrow lies 5 pixels further
            int height = 4 + 6 + THUMB_GAP - 1;
            horizThumbShape = new Polygon(
                new int[]{1, border - 1, width, width, half, 0, 0},
                new int[]{0, 0, 1, height, height + 5, height, 1},
                7
            );
        }

        {
            // The vertical thumb is 21 by 11; height here is (int)(5.5 + 0.5) - 1 = 5, the y of
            // the tip, which centers it on the 11-pixel length, and the points put the tip at (17,
            // 5) with clipped corners on the left.
            Dimension thumbSize = createThumbSize(true);
            // length of the straight sides; the tip of the arrow lies 5 pixels further
            int width = 4 + 6 + THUMB_GAP - 1;
            int height = (int)(thumbSize.height / 2.0 + 0.5) - 1;
            int last = thumbSize.height - 1;
            int middle = last - 1;
            vertThumbShape = new Polygon(
                new int[]{1, width, width + 5, width, 1, 0, 0},
                new int[]{0, 0, height, last, last, middle, 1},
                7
            );
        }
    }

    private SliderUi(final @NotNull JSlider slider) {
        super(slider);
        // Each animation frame repaints only the thumb rectangle; thumbRect is read when the frame
        // runs, so the thumb's current position is repainted.
        thumbState = new Animator(slider) {
            @Override
            public void onFrame() {
                slider.repaint(SliderUi.this.thumbRect);
            }
        };
        // Both blends share thumbState, so the outline and the fill move between normal and hover
        // colors together.
        thumbOutlinePainter = new ColorBlend(thumbState, Theme.scrollBarTheme.thumbBorderColor, Theme.scrollBarTheme.thumbBorderHover);
        thumbFillPainter = new GradientBlend(thumbState, Theme.scrollBarTheme.thumbGradient, Theme.scrollBarTheme.thumbGradientHover);
    }

    @Override
    public void installUI(final @NotNull JComponent c) {
        super.installUI(c);
        // The listener is added after the base class has installed its own, and the same instance
        // is removed in uninstallUI.
        c.addMouseListener(hoverListener);
    }

    @Override
    public void uninstallUI(final @NotNull JComponent c) {
        // Removal comes before super.uninstallUI, so hover tracking is detached before the base
        // class tears down.
        c.removeMouseListener(hoverListener);
        super.uninstallUI(c);
    }

    public static ComponentUI createUI(final @NotNull JComponent c) {
        return new SliderUi((JSlider)c);
    }

    @Override
    protected Dimension getThumbSize() {
        // BasicSliderUI sizes thumbRect from this, which keeps it in step with the static polygons
        // built from the same method.
        return createThumbSize(slider.getOrientation() == SwingConstants.VERTICAL);
    }

    private static Dimension createThumbSize(final boolean vertical) {
        // 3 + 6 + 3 + 5 + 3 + 1 = 21 pixels across the track, against 11 along it.
        int height = 3 + 6 + THUMB_GAP + THUMB_MARGIN + 3 + 1;
        return vertical
            ? new Dimension(height, THUMB_LENGTH)
            : new Dimension(THUMB_LENGTH, height);
    }

    @Override
    protected int getTickLength() {
        return 8;
    }

    @Override
    protected void paintMinorTickForHorizSlider(final Graphics g, final Rectangle tickBounds, final int x) {
        Theme.SliderTheme theme = Theme.sliderTheme;

        g.setColor(theme.fillPair);
        // Minor ticks run from y 1 to 3, three pixels long, in the fill color.
        g.drawLine(x, TICK_GAP - 2, x, TICK_GAP);
    }

    @Override
    protected void paintMajorTickForHorizSlider(final Graphics g, final Rectangle tickBounds, final int x) {
        Theme.SliderTheme theme = Theme.sliderTheme;

        g.setColor(theme.thumbBorderPair);
        // Major ticks run from y 0 to 4, longer than minor ones, and use the thumb border color.
        g.drawLine(x, TRACK_INSET - 4, x, TRACK_INSET);
    }

    @Override
    protected void paintMinorTickForVertSlider(final Graphics g, final Rectangle tickBounds, final int y) {
        Theme.SliderTheme theme = Theme.sliderTheme;

        g.setColor(theme.fillPair);
        // Vertical ticks mirror the horizontal ones: minor from x 1 to 3.
        g.drawLine(1, y, 3, y);
    }

    @Override
    protected void paintMajorTickForVertSlider(final Graphics g, final Rectangle tickBounds, final int y) {
        Theme.SliderTheme theme = Theme.sliderTheme;

        g.setColor(theme.thumbBorderPair);
        // Major vertical ticks span x 0 to 4.
        g.drawLine(0, y, 4, y);
    }

    private int getTrackOffset() {
        // The offset is 4 pixels in from the track's left edge for vertical sliders and from its
        // top for horizontal ones; the thumb painters subtract TRACK_INSET again to get back to
        // the track edge.
        return slider.getOrientation() == SwingConstants.VERTICAL ? trackRect.x + TRACK_INSET : trackRect.y + TRACK_INSET;
    }

    private void paintHorizontalTrack(
        final @NotNull GraphicsContext g,
        final @NotNull Color fillColor,
        final @NotNull Color outlineColor
    ) {
        int y = getTrackOffset();

        g.setColor(fillColor);
        // The track is TRACK_INSET * 2 - 2 = 6 pixels thick; the outline is one pixel smaller each
        // way because drawRoundRect covers width + 1 by height + 1 pixels, so it lands on the
        // fill's outer pixels.
        g.fillRoundRect(trackRect.x, y, trackRect.width, TRACK_INSET * 2 - 2, TRACK_INSET, TRACK_INSET);

        g.setColor(outlineColor);
        g.drawRoundRect(trackRect.x, y, trackRect.width - 1, TRACK_INSET * 2 - 3, TRACK_INSET, TRACK_INSET);
    }

    private void paintVerticalTrack(
        final @NotNull GraphicsContext g,
        final @NotNull Color fillColor,
        final @NotNull Color outlineColor
    ) {
        int x = getTrackOffset();

        g.setColor(fillColor);
        // The same 6-pixel track, turned upright.
        g.fillRoundRect(x, trackRect.y, TRACK_INSET * 2 - 2, trackRect.height, TRACK_INSET, TRACK_INSET);

        g.setColor(outlineColor);
        g.drawRoundRect(x, trackRect.y, TRACK_INSET * 2 - 3, trackRect.height - 1, TRACK_INSET, TRACK_INSET);
    }

    @Override
    public void paintTrack(final @NotNull Graphics graphics) {
        GraphicsContext g = new GraphicsContext(graphics);
        try {
            g.enableAntialiasing();
            Theme.SliderTheme theme = Theme.sliderTheme;

            if (slider.getOrientation() == SwingConstants.HORIZONTAL) {
                Rectangle clip = g.getClipBounds();
                try {
                    // middle is the thumb's pixel position for the current value; with trackRect.x
                    // 10, width 100 and middle 60, the left clip covers 10 to 59 and the right 60
                    // to 109, each intersected with the existing clip so nothing outside the
                    // repaint area is drawn.
                    int middle = xPositionForValue(slider.getValue());
                    Rectangle leftClip = clip.intersection(
                        new Rectangle(trackRect.x, trackRect.y, middle - trackRect.x, trackRect.height)
                    );
                    Rectangle rightClip = clip.intersection(
                        new Rectangle(middle, trackRect.y, trackRect.x + trackRect.width - middle, trackRect.height)
                    );
                    // Both calls paint the whole rounded track, so the rounded ends stay at the
                    // track's ends and the join at the thumb is straight; an inverted slider swaps
                    // which half gets focusPair and thumbPair.
                    if (slider.getInverted()) {
                        g.setClip(leftClip);
                        paintHorizontalTrack(g, theme.tickPair, theme.trackPair);

                        g.setClip(rightClip);
                        paintHorizontalTrack(g, theme.focusPair, theme.thumbPair);
                    }
                    else {
                        g.setClip(leftClip);
                        paintHorizontalTrack(g, theme.focusPair, theme.thumbPair);

                        g.setClip(rightClip);
                        paintHorizontalTrack(g, theme.tickPair, theme.trackPair);
                    }
                }
                finally {
                    // The original clip is put back before the outer finally calls restore.
                    g.setClip(clip);
                }
            }
            else {
                Rectangle clip = g.getClipBounds();
                try {
                    int middle = yPositionForValue(slider.getValue());
                    Rectangle topClip = clip.intersection(
                        new Rectangle(trackRect.x, trackRect.y, trackRect.width, middle - trackRect.y)
                    );
                    Rectangle bottomClip = clip.intersection(
                        new Rectangle(trackRect.x, middle, trackRect.width, trackRect.y + trackRect.height - middle)
                    );
                    // Not inverted, a vertical slider's part below the thumb gets focusPair and
                    // thumbPair.
                    if (!slider.getInverted()) {
                        g.setClip(topClip);
                        paintVerticalTrack(g, theme.tickPair, theme.trackPair);

                        g.setClip(bottomClip);
                        paintVerticalTrack(g, theme.focusPair, theme.thumbPair);
                    }
                    else {
                        // Inverted: the part above the thumb gets focusPair/thumbPair, the
                        // part below tickPair/trackPair.
                        g.setClip(topClip);
                        paintVerticalTrack(g, theme.focusPair, theme.thumbPair);

                        g.setClip(bottomClip);
                        paintVerticalTrack(g, theme.tickPair, theme.trackPair);
                    }
                }
                finally {
                    g.setClip(clip);
                }
            }
        }
        finally {
            g.restore();
        }
    }

    @Override
    public void paintFocus(final Graphics g) {}

    @Override
    public void paintThumb(final @NotNull Graphics g) {
        if (slider.getOrientation() == SwingConstants.VERTICAL) {
            paintVerticalThumb(g);
        }
        else {
            paintHorizontalThumb(g);
        }
    }

    private void paintVerticalThumb(final @NotNull Graphics gIn) {
        GraphicsContext g = new GraphicsContext(gIn);
        g.enableAntialiasing();
        try {
            // Translating to the track's left edge and the thumb's top lets vertThumbShape's fixed
            // coordinates be used unchanged; the inner finally translates back before restore.
            int x = getTrackOffset() - TRACK_INSET;
            int y = thumbRect.y;
            g.translate(x, y);
            try {
                Paint prevPaint = g.getPaint();
                ColorPair pair = thumbFillPainter.getGradient();
                // The gradient runs horizontally from x 1 to thumbRect.width - 4, which is 17 for
                // the 21-pixel-wide vertical thumb, the x of the arrow tip.
                g.setPaint(
                    new GradientPaint(
                        1,
                        1,
                        pair.primaryColor,
                        thumbRect.width - THUMB_GAP - 1,
                        1,
                        pair.secondaryColor
                    )
                );
                g.fill(vertThumbShape);
                g.setPaint(prevPaint);
                // The outline is stroked after the fill with a one-pixel round-joined stroke, so
                // it sits over the fill's edge.
                g.setColor(thumbOutlinePainter.getColor());
                g.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.draw(vertThumbShape);
            }
            finally {
                g.translate(-x, -y);
            }
        }
        finally {
            g.restore();
        }
    }

    private void paintHorizontalThumb(final @NotNull Graphics gIn) {
        GraphicsContext g = new GraphicsContext(gIn);
        g.enableAntialiasing();
        try {
            int x = thumbRect.x;
            int y = getTrackOffset() - TRACK_INSET;
            g.translate(x, y);
            try {
                Paint prevPaint = g.getPaint();
                ColorPair pair = thumbFillPainter.getGradient();
                // Here the gradient runs downward from y 1 to thumbRect.height - 4, which is 17
                // for the 21-pixel-tall thumb, the y of the horizontal arrow's tip.
                g.setPaint(
                    new GradientPaint(
                        1,
                        1,
                        pair.primaryColor,
                        1,
                        thumbRect.height - THUMB_GAP - 1,
                        pair.secondaryColor
                    )
                );
                g.fill(horizThumbShape);
                g.setPaint(prevPaint);
                g.setColor(thumbOutlinePainter.getColor());
                g.setStroke(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.draw(horizThumbShape);
            }
            finally {
                g.translate(-x, -y);
            }
        }
        finally {
            g.restore();
        }
    }

    /**
     * Hover is tracked for the whole slider component, not only the thumb: entering moves the
     * animation towards the hover colors and leaving runs it back.
     */
    private class HoverListener extends MouseAdapter {
        @Override
        public void mouseEntered(final MouseEvent e) {
            thumbState.transition(true);
        }

        @Override
        public void mouseExited(final MouseEvent e) {
            thumbState.transition(false);
        }
    }
}
