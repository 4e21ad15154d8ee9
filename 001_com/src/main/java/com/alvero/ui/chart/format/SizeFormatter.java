package com.alvero.ui.chart.format;

import com.alvero.annotations.NotNull;

/**
 * The shared formatter of byte sizes in binary units, under the name the summary view uses: it is
 * {@link ByteFormat}'s instance.
 */
public final class SizeFormatter {
  public static final @NotNull ValueFormatter INSTANCE = ByteFormat.instance;

  private SizeFormatter() {
  }
}
