/*
 * Turns a byte count into short text with binary units, picking the largest unit from B up to PiB
 * that the value reaches. The value is truncated to a long only to reject negatives and choose the
 * unit. The division uses the original double, so fractions survive. Calls are synchronized
 * because every call shares one DecimalFormat.
 */
package com.alvero.ak.ae.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class ByteFormat implements ValueFormat {
    private static final long BYTES_PER_KIB = 1024L;
    private static final long BYTES_PER_MIB = BYTES_PER_KIB * 1024;
    private static final long BYTES_PER_GIB = BYTES_PER_MIB * 1024;
    private static final long BYTES_PER_TIB = BYTES_PER_GIB * 1024;
    private static final long BYTES_PER_PIB = BYTES_PER_TIB * 1024;

    public static @NotNull ValueFormat INSTANCE = new ByteFormat();

    private final @NotNull DecimalFormat decimalFormat;

    public ByteFormat() {
        DecimalFormatSymbols ds = DecimalFormatSymbols.getInstance(Locale.US);

        // US symbols fix the output to comma grouping, a decimal point and at most two fraction
        // digits, e.g. 1536 bytes gives 1.5 KiB.
        decimalFormat = new DecimalFormat("###,###,###.##", ds);
    }

    @Override
    public synchronized @NotNull String format(double value) {
        // The cast truncates toward zero, so 0.7 prints "0", and -0.5 also becomes 0 and prints
        // "0" rather than "n/a".
        long lValue = (long) value;

        if (lValue < 0)
            return "n/a";

        if (lValue == 0)
            return "0";

        // Below 1024 the truncated count is printed with no fraction, e.g. 512.9 prints "512 B".
        if (lValue < BYTES_PER_KIB) {
            String s = lValue + " B";
            if (s != null) return s;
        } else if (lValue < BYTES_PER_MIB) {
            String s = decimalFormat.format(value/BYTES_PER_KIB) + " KiB";
            if (s != null) return s;
        } else if (lValue < BYTES_PER_GIB) {
            String s = decimalFormat.format(value/BYTES_PER_MIB) + " MiB";
            if (s != null) return s;
        } else if (lValue < BYTES_PER_TIB) {
            String s = decimalFormat.format(value/BYTES_PER_GIB) + " GiB";
            if (s != null) return s;
        } else if (lValue < BYTES_PER_PIB) {
            String s = decimalFormat.format(value/BYTES_PER_TIB) + " TiB";
            if (s != null) return s;
        } else {
            String s = decimalFormat.format(value/BYTES_PER_PIB) + " PiB";
            if (s != null) return s;
        }

        throw new IllegalStateException("Method must not return null");
    }
}
