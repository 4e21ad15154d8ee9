package com.alvero.tree.model;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

/**
 * Look of the overlay scroll thumbs ({@link ScrollThumb} vertical, {@link HorizontalScrollThumb}
 * horizontal), taken from {@link ScrollStyles}: a thin thumb that widens and darkens while the
 * pointer is over the bar or a drag is going on.
 */
public final class ScrollBarStyle {
    public static final @NotNull ScrollBarStyle DEFAULT = new ScrollBarStyle(ScrollStyles.DEFAULT);

    /** The thumb never gets shorter than this, however long the content. */
    public final int minThumbLength;
    private final @NotNull State normal;
    private final @NotNull State hover;

    private ScrollBarStyle(@NotNull ScrollStyles styles) {
        // The length floor comes from styles.thumbWidth. The two thicknesses come from
        // minThumbSize and hoverWidth.
        minThumbLength = styles.thumbWidth;
        normal = new State(styles.thumbInset, styles.minThumbSize, styles.thumbFill);
        // Both states share the inset and differ only in thickness and colour.
        hover = new State(styles.thumbInset, styles.hoverWidth, styles.thumbHoverFill);
    }

    public @NotNull ThumbStyle getThumbStyle(boolean hover) {
        // Returns the same instance as stateFor for the same flag.
        return stateFor(hover);
    }

    public @NotNull State stateFor(boolean hover) {
        // Always one of the two instances made in the constructor, so callers may compare states
        // with ==.
        return hover ? this.hover : normal;
    }

    /** The widest bar of the two states, the strip to repaint when the state changes. */
    public int getMaxWidth() {
        return Math.max(normal.getTrackWidth(), hover.getTrackWidth());
    }

    public int getBarHeight() {
        // For a horizontal bar, the width across the bar is its height.
        return getMaxWidth();
    }

    /**
     * One state of the thumb, measured across the bar: the thumb starts inset from the bar's outer
     * edge, is thickness thick, and the bar is trackWidth wide (the thumb with an inset on both
     * sides).
     */
    public static class ThumbStyle {
        private final int inset;
        private final int thickness;
        private final @NotNull Color color;

        ThumbStyle(int inset, int thickness, @NotNull Color color) {
            this.inset = inset;
            this.thickness = thickness;
            this.color = color;
        }

        public int getInset() {
            return inset;
        }

        public int getTop() {
            // Measured from the top of the bar strip.
            return inset;
        }

        public int getThickness() {
            return thickness;
        }

        public int getTrackWidth() {
            // Example: inset 2 and thickness 6 give a strip 10 wide, with 2 free on each side of
            // the thumb.
            return thickness + 2 * inset;
        }

        public int getBottom() {
            // The strip's full height, which the horizontal thumb subtracts from the layer height
            // to place the bar.
            return getTrackWidth();
        }

        public @NotNull Color getColor() {
            return color;
        }
    }

    /** The name the horizontal thumb uses for a {@link ThumbStyle}. */
    public static final class State extends ThumbStyle {
        State(int inset, int thickness, @NotNull Color color) {
            super(inset, thickness, color);
        }
    }
}
