/*
 * Base for value functions identified by a name: equals and hashCode are final and compare only
 * the concrete class and the name, so two instances of one subclass with the same name are
 * interchangeable as keys.
 */
package com.alvero.youmonitor.trends2;

import com.alvero.annotations.NotNull;

import java.util.Objects;

public abstract class Metric<ValueType> implements ValueFunction<ValueType> {
  @NotNull protected final String name;

  public Metric(@NotNull String name) {
    this.name = name;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Metric that = (Metric)o;
    return Objects.equals(name, that.name);
  }

  @Override
  public final int hashCode() {
    return getClass().hashCode() + Objects.hash(name);
  }
}
