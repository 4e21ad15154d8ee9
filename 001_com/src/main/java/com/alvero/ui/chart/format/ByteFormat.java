/*
 * Formats byte counts with binary units, picking the largest unit under which the size fits and
 * printing up to two decimals with US grouping.
 */
package com.alvero.ui.chart.format;

import com.alvero.annotations.NotNull;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class ByteFormat implements ValueFormatter {
  private static final long KIB = 1024;
  private static final long MIB = KIB * KIB;
  private static final long GIB = MIB * KIB;
  private static final long TIB = GIB * KIB;
  private static final long PIB = TIB * KIB;

  @NotNull
  public static ValueFormatter instance = new ByteFormat();

  @NotNull private final DecimalFormat numberFormat = new DecimalFormat("###,###,###.##", DecimalFormatSymbols.getInstance(Locale.US));

  /**
   * Synchronized because DecimalFormat keeps mutable state and the instance is shared.
   */
  @Override
  @NotNull
  public synchronized String format(double value) {
    // The truncated size picks the unit while the full double is divided, so 1536 gives "1.5 KiB".
    // Values below 1 print "0" and negatives print "n/a".
    long size = (long)value;
    if (size < 0) {
      return "n/a";
    }
    if (size == 0) {
      return "0";
    }

    String res;
    if (size < KIB) {
      res = size + " B";
    } else if (size < MIB) {
      res = numberFormat.format(value / KIB) + " KiB";
    } else if (size < GIB) {
      res = numberFormat.format(value / MIB) + " MiB";
    } else if (size < TIB) {
      res = numberFormat.format(value / GIB) + " GiB";
    } else if (size < PIB) {
      res = numberFormat.format(value / TIB) + " TiB";
    } else {
      res = numberFormat.format(value / PIB) + " PiB";
    }

    return res;
  }
}
