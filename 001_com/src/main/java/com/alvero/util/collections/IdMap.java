package com.alvero.util.collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;

/**
 * A hash map whose keys are compared through a {@link HashStrategy}, so that arrays and other keys
 * without a useful equals can be used.
 */
public class IdMap<K, V> {
  @NotNull private final HashStrategy<K> strategy;
  @NotNull private final HashMap<Key, V> map = new HashMap<>();

  public IdMap(@NotNull HashStrategy<K> strategy) {
    this.strategy = strategy;
  }

  @Nullable
  public V get(@NotNull K key) {
    // A fresh wrapper for each lookup; it finds stored keys through the strategy.
    return map.get(new Key(key));
  }

  /** Maps the key to the value; returns the value it had, or null. */
  @Nullable
  public V put(@NotNull K key, V value) {
    // Null values are stored, so a null return means either no entry or a null value.
    return map.put(new Key(key), value);
  }

  /**
   * An inner class, so hashCode and equals reach this map's strategy.
   */
  private final class Key {
    @NotNull final K key;

    Key(@NotNull K key) {
      this.key = key;
    }

    @Override
    public int hashCode() {
      return strategy.hash(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object o) {
      // The cast is unchecked; wrappers only meet inside this map, so their key types agree.
      return o instanceof IdMap<?, ?>.Key && strategy.sameKey(key, ((Key) o).key);
    }
  }
}
