/*
 * Holds an immutable pair of key and value strings in public final fields.
 */
package com.alvero.ak.chart;

import org.jetbrains.annotations.NotNull;

public class KeyValue {
  @NotNull public final String key;
  @NotNull public final String value;

  public KeyValue(@NotNull final String key, @NotNull final String value) {
    this.value = value;
    this.key = key;
  }
}
