/*
 * Picks the top of a chart value axis for a unit and the largest plotted value, rounding it up to
 * an even step. Percent axes always end at 100. An empty range keeps the stored value, which
 * starts as the unit's own scale and can be replaced through the setter. Other values are scaled
 * down by a magnitude step chosen per unit. They get a ten percent margin, are rounded by the
 * private step helper, and are then multiplied back by that step.
 */
package com.alvero.ae.statistics;

import com.alvero.ae.aq.timeline.Unit;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.UnexpectedValueException;

public final class AxisScale {
  @NotNull
  private final Unit unit;
  private long value;

  public AxisScale(@NotNull Unit unit) {
    this.unit = unit;
    value = unit.getScale();
  }

  public long getValue() {
    return value;
  }

  public void setValue(long value) {
    this.value = Preconditions2.requireNonNegative(value);
  }

  public long roundedScale(final long maxValue) {
    Preconditions2.requireNonNegative(maxValue);

    if (unit == Unit.PERCENT) {
      return 100;
    }

    if (maxValue == 0) {
      return value;
    }

    // Magnitude step that makes the rounded number readable in the unit's display. Any unit not
    // listed here ends in UnexpectedValueException.
    long unitMax;
    if (unit == Unit.ABSOLUTE || unit == Unit.ABSOLUTE_PER_SEC) {
      unitMax = 1;
    } else if (unit == Unit.MS) {
      unitMax = 1;
    } else if (unit == Unit.MKS) {
      unitMax = 1;
    } else if (unit == Unit.BYTE || unit == Unit.BYTES_PER_SEC) {
      if (maxValue < 1024) {
        unitMax = 1;
      } else if (maxValue < 1024 * 1024) {
        unitMax = 1024;
      } else if (maxValue < 1024 * 1024 * 1024) {
        unitMax = 1024 * 1024;
      } else {
        unitMax = 256 * 1024 * 1024;
      }
    } else if (unit == Unit.ABSOLUTE_SCALABLE || unit == Unit.ABSOLUTE_SCALABLE_PER_SEC) {
      if (maxValue < 1000) {
        unitMax = 1;
      } else if (maxValue < 1000 * 1000) {
        unitMax = 1000;
      } else {
        unitMax = 1000 * 1000;
      }
    } else {
      throw new UnexpectedValueException(unit);
    }

    // maxValue / unitMax is integer division before the margin. For example, BYTE with maxValue
    // 5000 gives unitMax 1024, 5000 / 1024 = 4, 4 * 1.1 = 4.4, which truncates to 4, rounds to 10,
    // and yields 10240.
    return roundToNiceStep((long) (maxValue / unitMax * 1.1)) * unitMax;
  }

  private static long roundToNiceStep(long scale) {
    if (scale < 2) {
      return 2;
    }
    if (scale < 4) {
      return 4;
    }
    if (scale < 10) {
      return 10;
    }
    final long result;
    // The number of decimal digits, so tenPower leaves aux as the first two digits. For example,
    // 347 gives log 3, tenPower 10, aux 34, remainder 4 and rounded10 30, so the result is 10 * 40
    // = 400. For 300, aux is 30 with remainder 0, so the result is 300.
    final int log = (int) (Math.log10(scale) + 1);
    final double tenPower = Math.pow(10, log - 2);
    final int aux = (int) (scale / tenPower);
    final int reminder = aux % 10;
    final int rounded10 = (aux / 10) * 10;
    result = (long) (tenPower * (rounded10 + (reminder == 0 ? 0 : 10)));
    return result;
  }
}
