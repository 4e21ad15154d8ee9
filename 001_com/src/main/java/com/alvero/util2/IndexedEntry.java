package com.alvero.util2;

import org.jetbrains.annotations.NotNull;

/**
 * An entry exposing a size and a non-null value.
 */
public interface IndexedEntry<T> {
  int size();

  @NotNull T get();
}
