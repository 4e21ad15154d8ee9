package com.alvero.ui.chart.format;

import com.alvero.annotations.NotNull;

/**
 * The shared formatter of counts with US grouping, at most two fraction digits, under the name the
 * summary view uses: it is {@link CountFormat}'s instance.
 */
public final class CountFormatter {
  public static final @NotNull ValueFormatter INSTANCE = CountFormat.instance;

  private CountFormatter() {
  }
}
