/*
 * Formats a value that is already in percent units: the quoted '%' is literal and does not
 * multiply by 100. The output has comma grouping, up to two decimals and a trailing " %", e.g.
 * 12.5 gives "12.5 %", and negatives give "n/a".
 */
package com.alvero.ak.ae.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class PercentFormat implements ValueFormat {
    public static @NotNull PercentFormat INSTANCE = new PercentFormat();

    private final @NotNull DecimalFormat percentFormat = new DecimalFormat("###,###,###.## '%'",
            DecimalFormatSymbols.getInstance(Locale.US));

    @Override
    public synchronized @NotNull String format(double value) {
        if (value < 0)
            return "n/a";

        return percentFormat.format(value);
    }
}
