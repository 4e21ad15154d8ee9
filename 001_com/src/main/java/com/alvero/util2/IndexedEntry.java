package com.alvero.util2;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of an indexed collection: its index and its non-null value.
 */
public interface IndexedEntry<T> {
  /** The index of the entry; an implementation overrides this or {@link #getIndex()}. */
  default int size() {
    return getIndex();
  }

  /** The value of the entry; an implementation overrides this or {@link #getValue()}. */
  @NotNull
  default T get() {
    return getValue();
  }

  default int getIndex() {
    return size();
  }

  @NotNull
  default T getValue() {
    return get();
  }
}
