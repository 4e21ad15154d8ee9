/*
 * Formats counts with comma grouping and up to two decimals, printing "n/a" for negatives; one
 * shared synchronized instance.
 */
package com.alvero.ui.chart.format;

import com.alvero.annotations.NotNull;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class CountFormat implements ValueFormatter {
  @NotNull public static ValueFormatter instance = new CountFormat();

  @NotNull private final DecimalFormat numberFormat = new DecimalFormat("###,###,###.##", DecimalFormatSymbols.getInstance(Locale.US));

  private CountFormat() {
  }

  @Override
  @NotNull
  public synchronized String format(double value) {
    if (value < 0) {
      return "n/a";
    }

    return numberFormat.format(value);
  }
}
