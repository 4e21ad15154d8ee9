package com.alvero.ui.chart.format;

import com.alvero.annotations.NotNull;

/**
 * The shared formatter of plain counter values, under the name the counter axes use: it is
 * {@link CountFormat}'s instance.
 */
public final class NumberFormat {
  public static final @NotNull ValueFormatter instance = CountFormat.instance;

  private NumberFormat() {
  }
}
