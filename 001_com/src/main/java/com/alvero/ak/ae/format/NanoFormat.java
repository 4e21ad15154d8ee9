/*
 * Renders a nanosecond duration as unit parts from days down to nanoseconds, such as days plus
 * hours. It keeps at most precision parts, counted from the first non-zero unit. Zero gives a bare
 * "0" and negatives give "n/a". Precision is stored on the instance, so setting it on the shared
 * INSTANCE changes the output for every caller that uses INSTANCE.
 */
package com.alvero.ak.ae.format;

import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;

public final class NanoFormat implements ValueFormat {
    public static final long NANOS_PER_NANO = 1;
    public static final long NANOS_PER_MICRO = 1000;
    public static final long NANOS_PER_MILLI = NANOS_PER_MICRO * 1000;
    public static final long NANOS_PER_SECOND = NANOS_PER_MILLI * 1000;
    public static final long NANOS_PER_MINUTE = NANOS_PER_SECOND * 60;
    public static final long NANOS_PER_HOUR = NANOS_PER_MINUTE * 60;
    public static final long NANOS_PER_DAY = NANOS_PER_HOUR * 24;

    /**
     * Number of unit slots to keep; the default of 1 keeps only the largest non-zero unit.
     */
    private int precision = 1;

    public static @NotNull NanoFormat INSTANCE = new NanoFormat();

    /**
     * Rejects values below 1 and returns this for chaining, e.g.
     * INSTANCE.setPrecision(2).format(x).
     */
    public @NotNull NanoFormat setPrecision(int precision) {
        if (precision < 1)
            throw new IllegalArgumentException("precision=" + precision);

        this.precision = precision;
        return this;
    }

    @Override
    public @NotNull String format(double nanos) {
        // Fractional nanoseconds are dropped by the cast before formatting.
        return formatNanos((long) nanos);
    }

    public String formatNanos(long nanos) {
        if (nanos < 0)
            return "n/a";

        if (nanos == 0)
            return "0";

        // count is the number of unit slots used since the first non-zero unit. From hours down to
        // milliseconds, a zero unit after that point still uses a slot. So precision 2 on 1 day
        // plus 5 minutes returns just the day part, because the empty hours slot ends it.
        int count = 0;
        StringBuilder sb = new StringBuilder();

        if (NANOS_PER_DAY <= nanos) {
            count++;
            long days = nanos / NANOS_PER_DAY;
            nanos %= NANOS_PER_DAY;
            StringUtils.append(sb, Long.toString(days), ' ');
            sb.append('d');
        }

        if (count == precision)
            return sb.toString();

        if (NANOS_PER_HOUR <= nanos) {
            count++;
            long hours = nanos / NANOS_PER_HOUR;
            nanos %= NANOS_PER_HOUR;
            StringUtils.append(sb, Long.toString(hours), ' ');
            sb.append('h');
        } else if (0 < count) {
            count++;
        }

        if (count == precision)
            return sb.toString();

        if (NANOS_PER_MINUTE <= nanos) {
            count++;
            long minutes = nanos / NANOS_PER_MINUTE;
            nanos %= NANOS_PER_MINUTE;
            StringUtils.append(sb, Long.toString(minutes), ' ');
            sb.append('m');
        } else if (0 < count) {
            count++;
        }

        if (count == precision)
            return sb.toString();

        if (NANOS_PER_SECOND <= nanos) {
            count++;
            long seconds = nanos / NANOS_PER_SECOND;
            nanos %= NANOS_PER_SECOND;
            StringUtils.append(sb, Long.toString(seconds), ' ');
            sb.append('s');
        } else if (0 < count) {
            count++;
        }

        if (count == precision)
            return sb.toString();

        if (NANOS_PER_MILLI <= nanos) {
            count++;
            long millis = nanos / NANOS_PER_MILLI;
            nanos %= NANOS_PER_MILLI;
            StringUtils.append(sb, Long.toString(millis), ' ');
            sb.append("ms");
        } else if (0 < count) {
            count++;
        }

        if (count == precision)
            return sb.toString();

        // Microseconds have no else branch, so an empty microsecond slot is not counted; precision
        // 2 on 1,000,005 ns keeps both the 1ms and the 5ns parts.
        if (NANOS_PER_MICRO <= nanos) {
            count++;
            long micros = nanos / NANOS_PER_MICRO;
            nanos %= NANOS_PER_MICRO;
            StringUtils.append(sb, Long.toString(micros), ' ');
            sb.append("µs");
        }

        if (count == precision)
            return sb.toString();

        // The remaining nanoseconds are appended whenever non-zero once the earlier checks pass,
        // without taking a slot.
        if (0 < nanos) {
            StringUtils.append(sb, Long.toString(nanos), ' ');
            sb.append("ns");
        }

        return sb.toString();
    }
}
