/*
 * Formats a plain count with comma grouping and up to two decimals in US style, e.g. 1234567.891
 * gives 1,234,567.89, and returns "n/a" for negatives. Calls are synchronized because the
 * DecimalFormat is shared.
 */
package com.alvero.ak.ae.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class CountFormat implements ValueFormat {
    public static @NotNull ValueFormat INSTANCE = new CountFormat();

    private final @NotNull DecimalFormat decimalFormat;

    private CountFormat() {
        DecimalFormatSymbols ds = DecimalFormatSymbols.getInstance(Locale.US);

        decimalFormat = new DecimalFormat("###,###,###.##", ds);
    }

    @Override
    public synchronized @NotNull String format(double value) {
        if (value < 0)
            return "n/a";

        return decimalFormat.format(value);
    }
}
