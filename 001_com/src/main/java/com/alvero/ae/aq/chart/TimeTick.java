/*
 * Immutable pair of a numeric value and a unit string; a null unit is rejected, and getUnit
 * returns it unchanged.
 */
package com.alvero.ae.aq.chart;

import com.alvero.annotations.NotNull;

public class TimeTick {

  private final double value;

  @NotNull private final String unit;

  public TimeTick(double value, @NotNull String unit) {
    if (unit == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    this.value = value;
    this.unit = unit;
  }

  public double getValue() {return value;}

  public @NotNull String getUnit() {
    String result = unit;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

}
