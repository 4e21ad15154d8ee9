package com.alvero.support;

import com.alvero.annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the value of each key once, on its first {@link #get}, and hands out that same instance
 * afterwards, so that values may be compared by identity.
 */
public abstract class Memoizer<K, V> {
  private final Map<K, V> values = new HashMap<>();

  @NotNull
  protected abstract V create(@NotNull K key);

  /**
   * Synchronized, so first calls for one key from two threads get one instance; create runs under
   * the lock.
   */
  @NotNull
  public final synchronized V get(@NotNull K key) {
    V value = values.get(key);
    // A null from create would be stored and then created anew on the next get.
    if (value == null) {
      value = create(key);
      values.put(key, value);
    }
    return value;
  }
}
