/*
 * Formats percentages with up to two decimals and a literal percent sign, printing "n/a" for
 * negatives.
 */
package com.alvero.ui.chart.format;

import com.alvero.annotations.NotNull;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class PercentFormat implements ValueFormatter {
  @NotNull public static PercentFormat instance = new PercentFormat();

  /**
   * The quoted '%' is a literal, so DecimalFormat does not multiply by 100: 12.5 prints as "12.5
   * %".
   */
  @NotNull private final DecimalFormat percentFormat = new DecimalFormat("###,###,###.## '%'", DecimalFormatSymbols.getInstance(Locale.US));

  public PercentFormat() {
  }

  @Override
  @NotNull
  public synchronized String format(double percent) {
    if (percent < 0) {
      return "n/a";
    }

    return percentFormat.format(percent);
  }
}
