/*
 * Base for trend functions identified by a string key: two instances are equal only with the same
 * concrete class and key, and hashCode combines those same two parts.
 */
package com.alvero.youmonitor.trend;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class NamedFunction<ValueType> implements TrendFunction<ValueType> {
  protected @NotNull final String key;

  public NamedFunction(@NotNull String key) {
    this.key = key;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    NamedFunction<?> that = (NamedFunction<?>) o;
    return Objects.equals(key, that.key);
  }

  @Override
  public final int hashCode() {
    return getClass().hashCode() + Objects.hash(key);
  }
}
