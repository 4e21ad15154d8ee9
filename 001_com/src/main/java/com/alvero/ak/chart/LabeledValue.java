/*
 * Pairs a numeric value with display text, both fixed at construction.
 */
package com.alvero.ak.chart;

import org.jetbrains.annotations.NotNull;

public class LabeledValue {
  private final double value;
  @NotNull private final String text;

  public LabeledValue(final double value, @NotNull final String text) {
    this.value = value;
    this.text = text;
  }

  public double getValue() {
    return value;
  }

  @NotNull
  public String getText() {
    final String result = this.text;
    // The not-null annotation is checked again at run time; a null text throws
    // IllegalStateException here.
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }
}
