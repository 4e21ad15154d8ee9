/*
 * Enumerates five ways to draw a chart series, and each one fixes four traits: whether its values
 * accumulate, whether it uses the STACKED or ABSOLUTE stack mode, whether it is drawn as histogram
 * bars or as a line, and a default stroke width. Callers ask for these traits rather than
 * switching on the constant. SeriesBuilder.getLineWidth falls back to getDefaultWidth when no
 * width has been set.
 */
package com.alvero.ae.chart;

import com.alvero.annotations.NotNull;

public enum LineStyle {
  ADDITIVE_LINE {
    @Override
    public final boolean isCumulative() {
      return true;
    }

    @NotNull
    @Override
    public final StackMode getStackMode() {
      return StackMode.STACKED;
    }

    @Override
    public final boolean isHistogram() {
      return false;
    }

    @Override
    public final float getDefaultWidth() {
      return 1.5f;
    }
  },
  ABSOLUTE_LINE {
    @Override
    public final boolean isCumulative() {
      return false;
    }

    @NotNull
    @Override
    public final StackMode getStackMode() {
          return StackMode.ABSOLUTE;
        }

    @Override
    public final boolean isHistogram() {
      return false;
    }

    @Override
    public final float getDefaultWidth() {
      return 2.5f;
    }
  },
  FILLED_HISTOGRAM {
    @Override
    public final boolean isCumulative() {
      return true;
    }

    @NotNull
    @Override
    public final StackMode getStackMode() {
          return StackMode.ABSOLUTE;
        }

    @Override
    public final boolean isHistogram() {
      return true;
    }

    @Override
    public final float getDefaultWidth() {
      return 3;
    }
  },
  FILLED_HISTOGRAM_ADDITIVE {
    @Override
    public final boolean isCumulative() {
      return true;
    }

    @NotNull
    @Override
    public final StackMode getStackMode() {
          return StackMode.STACKED;
        }

    @Override
    public final boolean isHistogram() {
      return true;
    }

    @Override
    public final float getDefaultWidth() {
      return 3;
    }
  },
  NON_FILLED_HISTOGRAM {
    @Override
    public final boolean isCumulative() {
      return false;
    }

    @NotNull
    @Override
    public final StackMode getStackMode() {
          return StackMode.ABSOLUTE;
        }

    @Override
    public final boolean isHistogram() {
      return true;
    }

    @Override
    public final float getDefaultWidth() {
      return 3;
    }
  };

  /**
   * True for ADDITIVE_LINE and for both filled histograms; false for ABSOLUTE_LINE and
   * NON_FILLED_HISTOGRAM.
   */
  public abstract boolean isCumulative();

  /**
   * STACKED only for ADDITIVE_LINE and FILLED_HISTOGRAM_ADDITIVE; the other three styles report
   * ABSOLUTE.
   */
  @NotNull
  public abstract StackMode getStackMode();


  /** A line (not a histogram bar) series. */
  public final boolean isLine() {
    return !isHistogram();
  }

  public abstract boolean isHistogram();

  /**
   * Width in stroke units: 1.5 for the additive line, 2.5 for the absolute line and 3 for every
   * histogram style.
   */
  public abstract float getDefaultWidth();

  public enum StackMode {
    ABSOLUTE, STACKED
  }
}
