/*
 * Enumerates the drawing styles a series can use. Each constant answers four questions: whether it
 * may be stacked, which Stacking mode applies, whether it is filled, and its default line width.
 * Series falls back to getLineWidth when no explicit width is set. isStackable and getStacking are
 * separate answers and need not agree, as FILLED_HISTOGRAM shows.
 */
package com.alvero.chart;

import org.jetbrains.annotations.NotNull;

public enum SeriesStyle {
    /**
     * Stackable line with STACKED mode, unfilled, default width 1.5.
     */
    ADDITIVE_LINE {
        @Override
        public final boolean isStackable() {
            return true;
        }

        @Override
        public final @NotNull Stacking getStacking() {
            Stacking stacked = Stacking.STACKED;
            if (stacked != null) {
                return stacked;
            }
            throw new IllegalStateException("Method must not return null");
        }

        @Override
        public final boolean isFilled() {
            return false;
        }

        @Override
        public final float getLineWidth() {
            return 1.5f;
        }
    },
    /**
     * Default style of a new Series: not stackable, ABSOLUTE mode, unfilled, default width 2.5.
     */
    ABSOLUTE_LINE {
        @Override
        public final boolean isStackable() {
            return false;
        }

        @Override
        public final @NotNull Stacking getStacking() {
            Stacking absolute = Stacking.ABSOLUTE;
            if (absolute != null) {
                return absolute;
            }
            throw new IllegalStateException("Method must not return null");
        }

        @Override
        public final boolean isFilled() {
            return false;
        }

        @Override
        public final float getLineWidth() {
            return 2.5f;
        }
    },
    /**
     * Reports that it can be stacked, yet its mode is ABSOLUTE; filled, default width 3.0.
     */
    FILLED_HISTOGRAM {
        @Override
        public final boolean isStackable() {
            return true;
        }

        @Override
        public final @NotNull Stacking getStacking() {
            Stacking absolute = Stacking.ABSOLUTE;
            if (absolute != null) {
                return absolute;
            }
            throw new IllegalStateException("Method must not return null");
        }

        @Override
        public final boolean isFilled() {
            return true;
        }

        @Override
        public final float getLineWidth() {
            return 3.0f;
        }
    },
    /**
     * Stackable, STACKED mode, filled, default width 3.0.
     */
    FILLED_HISTOGRAM_ADDITIVE {
        @Override
        public final boolean isStackable() {
            return true;
        }

        @Override
        public final @NotNull Stacking getStacking() {
            Stacking stacked = Stacking.STACKED;
            if (stacked != null) {
                return stacked;
            }
            throw new IllegalStateException("Method must not return null");
        }

        @Override
        public final boolean isFilled() {
            return true;
        }

        @Override
        public final float getLineWidth() {
            return 3.0f;
        }
    },
    /**
     * Gives the same answers as FILLED_HISTOGRAM except isStackable, which is false here.
     */
    NON_FILLED_HISTOGRAM {
        @Override
        public final boolean isStackable() {
            return false;
        }

        @Override
        public final @NotNull Stacking getStacking() {
            Stacking absolute = Stacking.ABSOLUTE;
            if (absolute != null) {
                return absolute;
            }
            throw new IllegalStateException("Method must not return null");
        }

        @Override
        public final boolean isFilled() {
            return true;
        }

        @Override
        public final float getLineWidth() {
            return 3.0f;
        }
    };

    public abstract boolean isStackable();

    public abstract @NotNull Stacking getStacking();

    public abstract boolean isFilled();

    public abstract float getLineWidth();

    /**
     * Mode returned by getStacking; each style returns a fixed value.
     */
    public enum Stacking {
        ABSOLUTE,
        STACKED
    }
}
