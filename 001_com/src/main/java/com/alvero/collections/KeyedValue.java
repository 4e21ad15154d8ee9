package com.alvero.collections;

import com.alvero.annotations.NotNull;

/**
 * An element of a sparse array together with its index.
 */
public interface KeyedValue<T> {
  int index();

  @NotNull
  T value();

  /**
   * Same as index(), for callers that expect a key.
   */
  default int getKey() {
    return index();
  }
}
