/*
 * Enumerates the plot styles for chart series. Each constant fixes four properties: line width,
 * fill, a StackMode, and whether it can be stacked. The three line styles use width 1.5 and are
 * the only ones reporting no fill. The three histogram styles use width 3.0.
 */
package com.alvero.ak.chart;

import org.jetbrains.annotations.NotNull;

public enum PlotStyle {
    ADDITIVE_LINE {
        @Override
        public final float getLineWidth() {
            return 1.5F;
        }

        @Override
        public final boolean isFilled() {
            return false;
        }

        @NotNull
        @Override
        public final PlotStyle.StackMode getMode() {
            StackMode stackMode = StackMode.ADDITIVE;
            if (stackMode == null)
                throw new IllegalStateException("Method must not return null");
            return stackMode;
        }

        @Override
        public final boolean isStackable() {
            return true;
        }
    },
    DOMINATING_LINE {
        @Override
        public final float getLineWidth() {
            return 1.5F;
        }

        @Override
        public final boolean isFilled() {
            return false;
        }

        @NotNull
        @Override
        public final PlotStyle.StackMode getMode() {
            StackMode stackMode = StackMode.DOMINATING;
            if (stackMode == null)
                throw new IllegalStateException("Method must not return null");
            return stackMode;
        }

        @Override
        public final boolean isStackable() {
            return true;
        }
    },
    /**
     * The only line style that is not stackable. It shares ABSOLUTE mode with both non-additive
     * histogram styles.
     */
    ABSOLUTE_LINE {
        @Override
        public final float getLineWidth() {
            return 1.5F;
        }

        @Override
        public final boolean isFilled() {
            return false;
        }

        @NotNull
        @Override
        public final PlotStyle.StackMode getMode() {
            StackMode stackMode = StackMode.ABSOLUTE;
            if (stackMode == null)
                throw new IllegalStateException("Method must not return null");
            return stackMode;
        }

        @Override
        public final boolean isStackable() {
            return false;
        }
    },
    /**
     * Same mode as ABSOLUTE_LINE but stackable, which shows that stackability is set per style and
     * is not derived from the mode.
     */
    FILLED_HISTOGRAM {
        @Override
        public final float getLineWidth() {
            return 3.0F;
        }

        @Override
        public final boolean isFilled() {
            return true;
        }

        @NotNull
        @Override
        public final PlotStyle.StackMode getMode() {
            StackMode stackMode = StackMode.ABSOLUTE;
            if (stackMode == null)
                throw new IllegalStateException("Method must not return null");
            return stackMode;
        }

        @Override
        public final boolean isStackable() {
            return true;
        }
    },
    FILLED_HISTOGRAM_ADDITIVE {
        @Override
        public final float getLineWidth() {
            return 3.0F;
        }

        @Override
        public final boolean isFilled() {
            return true;
        }

        @NotNull
        @Override
        public final PlotStyle.StackMode getMode() {
            StackMode stackMode = StackMode.ADDITIVE;
            if (stackMode == null)
                throw new IllegalStateException("Method must not return null");
            return stackMode;
        }

        @Override
        public final boolean isStackable() {
            return true;
        }
    },
    /**
     * Differs from FILLED_HISTOGRAM only in isStackable returning false. Width, fill and mode are
     * the same.
     */
    NON_FILLED_HISTOGRAM {
        @Override
        public final float getLineWidth() {
            return 3.0F;
        }

        @Override
        public final boolean isFilled() {
            return true;
        }

        @NotNull
        @Override
        public final PlotStyle.StackMode getMode() {
            StackMode stackMode = StackMode.ABSOLUTE;
            if (stackMode == null)
                throw new IllegalStateException("Method must not return null");
            return stackMode;
        }

        @Override
        public final boolean isStackable() {
            return false;
        }
    };

    /**
     * Independent of getMode. Four styles are stackable: both stackable lines, FILLED_HISTOGRAM
     * and FILLED_HISTOGRAM_ADDITIVE.
     */
    public abstract boolean isStackable();

    @NotNull
    public abstract StackMode getMode();

    public abstract boolean isFilled();

    public abstract float getLineWidth();

    /**
     * ABSOLUTE is used by three styles, ADDITIVE by two, and DOMINATING only by DOMINATING_LINE.
     */
    public enum StackMode {
        ABSOLUTE, ADDITIVE, DOMINATING
    }
}
