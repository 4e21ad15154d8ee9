/*
 * Base for typed readers whose sort key is never null: sortKey substitutes the constructor's
 * defaultValue whenever readObject returns null.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;

public abstract class DefaultValueReader<T extends Comparable<?>> extends TypedValueReader<T> {
  protected final T defaultValue;

  public DefaultValueReader(@NotNull  ClassMetadata info, @NotNull T defaultValue) {
    super(info);
    this.defaultValue = defaultValue;
  }

  @Override
  @NotNull
  public T sortKey(@NotNull Heap heap, int objectAddr) {
    T result = readObject(heap, objectAddr);
    if (result == null) result = defaultValue;

    return result;
  }
}
