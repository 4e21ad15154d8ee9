/*
 * Attribute wrapping one non-null string; toString returns that string as is, without quotes.
 */
package com.alvero.youmonitor.attributes;

import com.alvero.annotations.NotNull;

/**
 * {@link Attribute} holding a string value.
 *
 */
public class StringAttribute implements Attribute {
  @NotNull public final String value;

  public StringAttribute(@NotNull String value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return value;
  }
}
