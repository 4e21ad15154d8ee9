package com.alvero.ae.aq.timeline;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Utils;

import java.util.HashMap;
import java.util.Objects;

import static com.alvero.annotations.Preconditions2.requireNonNull;

/**
 * Represents a slice of time, represented by its {@link #start} and {@link #end}
 */
public final class TimeInterval {
  public final long start;
  public final long end;

  /**
   * Created on the first setAttribute; null means no attributes were ever set.
   */
  @Nullable2
  private HashMap<AttributeKey<?>, Object> attributes;

  public TimeInterval(long time) {
    this(time, time);
  }

  /**
   * @param start start time (in milliseconds)
   * @param end end time (in milliseconds)
   */
  public TimeInterval(long start, long end) {
    // Arguments may come in either order and negatives are clamped to 0. E.g. (500, -20) gives
    // start 0 and end 500.
    this.start = Math.max(Math.min(start, end), 0);
    this.end = Math.max(Math.max(start, end), 0);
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

  public boolean contains(long time) {
    return start <= time && time <= end;
  }

  @Nullable2
  public <T> T getAttribute(@NotNull AttributeKey<T> key) {
    // Unchecked cast; setAttribute ties each stored value to its key's type.
    return attributes != null ? (T)attributes.get(key) : null;
  }

  @NotNull
  public <T> T requireAttribute(@NotNull AttributeKey<T> key) {
    // Fails when the attribute is absent or was set to null.
    return requireNonNull(getAttribute(key));
  }

  public <T> void setAttribute(@NotNull AttributeKey<T> key, @Nullable2 T value) {
    HashMap<AttributeKey<?>, Object> attrs = attributes;
    if (attrs == null) attributes = attrs = new HashMap<>(2);
    // A null value still creates the map and the key. Such an interval is then not equal to one
    // that never had attributes.
    attrs.put(key, value);
  }

  /**
   * Checks whether this interval is equal to other interval.
   *
   * @param o time interval to check for equality
   * @return {@code true} if {@code start}, {@code end} and the attributes of both intervals are equal,
   * {@code false} otherwise.
   */
  @Override
  public boolean equals(@Nullable2 Object o) {
    if (this == o) return true;
    if (!(o instanceof TimeInterval)) return false;

    TimeInterval interval = (TimeInterval)o;
    return start == interval.start &&
           end == interval.end &&
           Objects.equals(attributes, interval.attributes);
  }

  @Override
  public int hashCode() {
    // Attributes are left out of the hash. Equal intervals still share start and end, so equal
    // objects hash alike.
    return Utils.combineHash(Long.hashCode(start), Long.hashCode(end));
  }

  @Override
  public String toString() {
    return "TimeInterval@" + Integer.toHexString(hashCode()) + '{' +
           "t1=" + start +
           "; t2=" + end +
           '}';
  }

  @Nullable2
  public static TimeInterval union(@Nullable2 TimeInterval interval1, @Nullable2 TimeInterval interval2) {
    if (interval1 == null) return interval2;
    if (interval2 == null) return interval1;
    // The result spans both intervals, including any gap between them, and carries no attributes.
    // A null argument acts as empty.
    return new TimeInterval(Math.min(interval1.start, interval2.start), Math.max(interval1.end, interval2.end));
  }

  public static final class AttributeKey<T> {}
}
