package com.alvero.util2;

import com.alvero.annotations.Nullable;
import com.alvero.support.Pair;

/**
 * Two values held together, either of which may be null: a {@link Pair} whose halves are read
 * without a null check, and under the names that some callers give them (a preference store and
 * key name, a watched object and its listener).
 */
public class LabelPair<A, B> extends Pair<A, B> {
  /**
   * Either half may be null; the base class's plain getters are replaced below by their nullable
   * readers.
   */
  public LabelPair(@Nullable A first, @Nullable B second) {
    super(first, second);
  }

  @Override
  @Nullable
  public A getFirst() {
    // Returns null rather than failing when the first half is null.
    return getFirstNullable();
  }

  @Override
  @Nullable
  public B getSecond() {
    return getSecondNullable();
  }

  /**
   * getStore and getWatcher both read the first half.
   */
  @Nullable
  public A getStore() {
    return getFirst();
  }

  @Nullable
  public B getName() {
    return getSecond();
  }

  @Nullable
  public A getWatcher() {
    return getFirst();
  }

  @Nullable
  public B getListener() {
    return getSecond();
  }
}
