package com.alvero.support;

import com.alvero.annotations.Nullable;

/** Values looked up by a dense int id, such as class metadata by class id. */
public interface ClassTable<T> {
  /** The value of the id, or null if there is none. */
  @Nullable
  T get(int id);
}
