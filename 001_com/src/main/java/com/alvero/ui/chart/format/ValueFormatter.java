/*
 * A value-to-text formatter whose defaults add a unit suffix to the output.
 */
package com.alvero.ui.chart.format;

import com.alvero.annotations.NotNull;

@FunctionalInterface
public interface ValueFormatter {
  /** Formats value <i>without a suffix</i> */
  @NotNull
  String format(double value);

  @NotNull
  default ValueFormatter perSecond() {
    return withSuffix("/s");
  }

  @NotNull
  default ValueFormatter withSuffix(@NotNull String suffix) {
    return value -> {
      String valueStr = format(value);
      // Zero is printed without the suffix.
      return value == 0 ? valueStr : valueStr + suffix;
    };
  }
}
