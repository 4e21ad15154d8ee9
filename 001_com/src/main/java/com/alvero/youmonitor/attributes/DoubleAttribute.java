/*
 * Immutable attribute wrapping one double, printed with Double.toString.
 */
package com.alvero.youmonitor.attributes;

/**
 * @see Attribute
 *
 */
public class DoubleAttribute implements Attribute {
  public final double value;

  public DoubleAttribute(double value) {
    this.value = value;
  }

  @Override
  public String toString() {
    return Double.toString(value);
  }
}
