/*
 * Enumerates six drawing styles for a plot, each fixing four answers: whether the line is visible,
 * how values stack, whether the area is filled, and the line width. The three line styles use
 * width 1.5 and no fill. The three histogram styles use width 3.0 and fill, which is the set
 * isStepped and isBar both select.
 */
package com.alvero.ae.aq.chart;

import com.alvero.annotations.NotNull;

public enum PlotStyle {
    /**
     * Visible line of width 1.5, stacked ADDITIVE, no fill.
     */
    ADDITIVE_LINE {
        @Override
        public final boolean isLineVisible() {
            return true;
        }

        @Override
        @NotNull
        public final StackMode getStackMode() {
            StackMode stackMode = StackMode.ADDITIVE;
            if (stackMode == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return stackMode;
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
     * Like ADDITIVE_LINE but stacked DOMINATING; it is the only constant with that mode.
     */
    DOMINATING_LINE {
        @Override
        public final boolean isLineVisible() {
            return true;
        }

        @Override
        @NotNull
        public final StackMode getStackMode() {
            StackMode stackMode = StackMode.DOMINATING;
            if (stackMode == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return stackMode;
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
     * Stacked ABSOLUTE, with isLineVisible false, no fill and width 1.5.
     */
    ABSOLUTE_LINE {
        @Override
        public final boolean isLineVisible() {
            return false;
        }

        @Override
        @NotNull
        public final StackMode getStackMode() {
            StackMode stackMode = StackMode.ABSOLUTE;
            if (stackMode == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return stackMode;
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
     * Visible line of width 3.0, filled, stacked ABSOLUTE.
     */
    FILLED_HISTOGRAM {
        @Override
        public final boolean isLineVisible() {
            return true;
        }

        @Override
        @NotNull
        public final StackMode getStackMode() {
            StackMode stackMode = StackMode.ABSOLUTE;
            if (stackMode == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return stackMode;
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
     * Same as FILLED_HISTOGRAM except that it stacks ADDITIVE.
     */
    FILLED_HISTOGRAM_ADDITIVE {
        @Override
        public final boolean isLineVisible() {
            return true;
        }

        @Override
        @NotNull
        public final StackMode getStackMode() {
            StackMode stackMode = StackMode.ADDITIVE;
            if (stackMode == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return stackMode;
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
     * isFilled returns true here; it differs from FILLED_HISTOGRAM only in isLineVisible being
     * false.
     */
    NON_FILLED_HISTOGRAM {
        @Override
        public final boolean isLineVisible() {
            return false;
        }

        @Override
        @NotNull
        public final StackMode getStackMode() {
            StackMode stackMode = StackMode.ABSOLUTE;
            if (stackMode == null) {
                throw new IllegalStateException("Method must not return null");
            }
            return stackMode;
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

    /** The histogram styles, drawn as steps (bars) between two points. */
    public final boolean isBar() {
        return this == FILLED_HISTOGRAM || this == FILLED_HISTOGRAM_ADDITIVE || this == NON_FILLED_HISTOGRAM;
    }

    /**
     * Returned by getStackMode; each of the three values is used by at least one constant.
     */
    public enum StackMode {
        ABSOLUTE,
        ADDITIVE,
        DOMINATING
    }

    public abstract boolean isLineVisible();

    @NotNull
    public abstract StackMode getStackMode();

    public abstract boolean isFilled();

    /** The histogram styles, drawn as steps (isFilled is true for exactly these three). */
    public final boolean isStepped() { return isFilled(); }

    public abstract float getLineWidth();
}
