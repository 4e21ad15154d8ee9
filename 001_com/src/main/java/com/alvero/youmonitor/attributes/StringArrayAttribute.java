/*
 * Attribute holding a string array; the constructor keeps the array it is given without copying
 * it.
 */
package com.alvero.youmonitor.attributes;

import com.alvero.annotations.NotNull;

/**
 * @see Attribute
 *
 */
public class StringArrayAttribute implements Attribute {
  @NotNull public final String[] values;

  public StringArrayAttribute(@NotNull String[] values) {
    this.values = values;
  }
}
