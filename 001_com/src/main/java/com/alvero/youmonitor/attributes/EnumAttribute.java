/*
 * Attribute wrapping an enum constant that may be null; in that case String.valueOf makes toString
 * print the text null.
 */
package com.alvero.youmonitor.attributes;

import com.alvero.annotations.Nullable;

/**
 * {@link Attribute} holding an enum value.
 *
 */
public class EnumAttribute<T extends Enum<?>> implements Attribute {
  @Nullable
  public final T value;

  public EnumAttribute(@Nullable T value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
