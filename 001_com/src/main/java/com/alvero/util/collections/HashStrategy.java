package com.alvero.util.collections;

import org.jetbrains.annotations.NotNull;

/**
 * The hash and equality that an {@link IdMap} uses for its keys instead of the keys' own.
 */
public interface HashStrategy<K> {
  int hash(@NotNull K key);

  /**
   * Keys that sameKey treats as equal must get the same hash.
   */
  boolean sameKey(@NotNull K a, @NotNull K b);
}
