package com.alvero.util2;

import com.alvero.annotations.Nullable;

import java.util.Objects;

/**
 * Two values, either of which may be null, compared without regard to their order: (a, b) equals
 * (b, a), and both have the same hash code. Used as a map or set key.
 */
public final class UnorderedPair {
  @Nullable private final Object first;
  @Nullable private final Object second;

  public UnorderedPair(@Nullable Object first, @Nullable Object second) {
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof UnorderedPair)) return false;
    UnorderedPair that = (UnorderedPair) o;
    // Either order matches, so (x, y) equals (y, x), and (x, x) equals only (x, x).
    return Objects.equals(first, that.first) && Objects.equals(second, that.second)
           || Objects.equals(first, that.second) && Objects.equals(second, that.first);
  }

  @Override
  public int hashCode() {
    // Addition is symmetric, as equals requires: (x, y) and (y, x) hash alike. A null half adds 0,
    // and overflow wraps harmlessly.
    return Objects.hashCode(first) + Objects.hashCode(second);
  }

  @Override
  public String toString() {
    return "{" + first + ", " + second + "}";
  }
}
