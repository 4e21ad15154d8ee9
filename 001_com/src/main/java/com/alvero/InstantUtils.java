/*
 * Helpers for Instant values in which Instant.EPOCH serves as an "unset" marker alongside null,
 * plus unit conversions between nanos, millis and seconds. isSet is the base test that the other
 * checks and converters build on.
 */
package com.alvero;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.time.Instant;
import java.time.ZoneId;

/**
 * Tools for working with JSR-310 {@link java.time.Instant}.
 */
public interface InstantUtils {
    @NotNull
    ZoneId SYSTEM_ZONE = ZoneId.systemDefault();
    @NotNull
    ZoneId UTC_ZONE = ZoneId.of("Z");

    @NotNull
    Instant UNSET_INSTANT = Instant.EPOCH;

    long NANOS_PER_SECOND = 1000000000L;
    long NANOS_PER_MILLI = 1000000L;
    long MILLIS_PER_SECOND = 1000L;
    long MILLIS_PER_SECOND_ALT = 1000L;
    long HUNDRED = 100L;

    /**
     * False for both null and the epoch, so a genuine timestamp equal to the epoch also counts as
     * unset.
     */
    static boolean isSet(@Nullable2 Instant instant) {
        return instant != null && !UNSET_INSTANT.equals(instant);
    }

    static boolean isUnset(@Nullable2 Instant instant) {
        return !isSet(instant);
    }

    static boolean isSetBefore(@NotNull Instant instant1, @NotNull Instant instant2) {
        if (instant1 == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (instant2 == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        // Both instants must be set: isSetBefore(EPOCH, now) is false even though EPOCH is
        // earlier.
        return isSet(instant1) && isSet(instant2) && instant1.isBefore(instant2);
    }

    static boolean isSetAfter(@NotNull Instant instant1, @NotNull Instant instant2) {
        if (instant1 == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (instant2 == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        return isSet(instant1) && isSet(instant2) && instant1.isAfter(instant2);
    }

    /**
     * This is a plain long multiply with no overflow check; inputs above Long.MAX_VALUE / 1000000
     * wrap around.
     */
    static long millisToNanos(long millis) {
        return millis * InstantUtils.NANOS_PER_MILLI;
    }

    static long nanosToMillis(long nanos) {
        // Integer division truncates toward zero: 1999999 ns gives 1 ms, and -1500000 ns gives -1.
        return nanos / InstantUtils.NANOS_PER_MILLI;
    }

    static long toMillis(long nanos) { return nanosToMillis(nanos); }

    @NotNull
    static Instant orUnset(@Nullable2 Instant instant) {
        // null becomes UNSET_INSTANT; nullIfUnset below is the inverse and turns the epoch back
        // into null.
        Instant result = (instant == null ? UNSET_INSTANT : instant);
        if (result == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return result;
    }

    @Nullable2
    static Instant nullIfUnset(@Nullable2 Instant instant) {
        return isUnset(instant) ? null : instant;
    }
}
