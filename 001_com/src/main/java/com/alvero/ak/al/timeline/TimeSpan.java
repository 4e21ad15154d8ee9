/*
 * Time interval with final bounds, ordered so start ≤ end and clamped to at least 0, plus an
 * optional, lazily created map of typed properties. Equality covers the bounds and properties,
 * while the hash uses the bounds only. Equal spans therefore still hash alike.
 */
package com.alvero.ak.al.timeline;

import com.alvero.util2.Checks;
import com.alvero.util2.MathUtils;

import java.util.HashMap;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimeSpan {
    public final long start;
    public final long end;

    public TimeSpan(long time) {
        this(time, time);
    }

    /**
     * Arguments may come in either order: (500, -20) gives start 0 and end 500.
     */
    public TimeSpan(long start1, long start2) {
        this.start = Math.max(Math.min(start1, start2), 0);
        this.end = Math.max(Math.max(start1, start2), 0);
    }

    public long getDuration() {
        return end - start;
    }

    public boolean isPoint() {
        return start == end;
    }

    public boolean isRange() {
        return start != end;
    }

    public boolean containsTime(long time) {
        return start <= time && time <= end;
    }

    /**
     * Key does not override equals, so lookups match only the very same Key instance.
     */
    public static final class Key<T> { }

    private @Nullable HashMap<Key<?>, Object> properties;

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getProperty(@NotNull Key<T> key) {
        return properties != null ? (T) properties.get(key) : null;
    }

    /**
     * Fails when the key is absent or mapped to null.
     */
    @SuppressWarnings("unchecked")
    public <T> @NotNull T requireProperty(@NotNull Key<T> key) {
        Object result = getProperty(key);
        if (result == null) Checks.fail();
        if (result != null) return (T) result;
        throw new IllegalStateException();
    }

    public <T> void putProperty(@NotNull Key<T> key, @Nullable T value) {
        // The map is created only on the first put, so spans without properties carry a null map.
        if (properties == null) properties = new HashMap<>(2);
        properties.put(key, value);
    }

    @Override public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof TimeSpan)) return false;
        TimeSpan that = (TimeSpan) o;
        return start == that.start &&
                end == that.end &&
                Objects.equals(properties, that.properties);
    }

    @Override public int hashCode() {
        return MathUtils.combineHashes(Long.hashCode(start), Long.hashCode(end));
    }

    @Override public String toString() {
        return "TimeInterval@" +
                Integer.toHexString(hashCode()) +
                "{" +
                "t1=" + start +
                "; t2=" + end +
                "}";
    }

    /**
     * A null argument yields the other span. The result covers both inputs and any gap between
     * them, so [0,10] and [20,30] give [0,30], and it carries no properties.
     */
    public static @Nullable TimeSpan union(@Nullable TimeSpan a, @Nullable TimeSpan b) {
        return a == null ? b : b == null ? a : new TimeSpan(Math.min(a.start, b.start), Math.max(a.end, b.end));
    }
}
