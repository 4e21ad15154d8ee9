/*
 * Picks a rounded upper bound for a value axis in a given measure unit, and holds a current scale
 * that starts at the unit's default. toNiceValue divides the value by a unit-dependent factor and
 * adds 10% headroom. It then rounds the result up with roundUpNice and multiplies by the factor
 * again.
 */
package com.alvero.ak.allocation;

import com.alvero.ak.al.timeline.MeasureUnit;
import com.alvero.util2.Checks;
import com.alvero.util2.UnsupportedOsException;

import org.jetbrains.annotations.NotNull;

public final class UnitScale
{
  @NotNull private final MeasureUnit unit;
  private long scale;

  public UnitScale(@NotNull MeasureUnit unit)
  {
    this.unit = unit;
    scale = unit.getDefaultScale();
  }

  public long getScale()
  {
    return scale;
  }

  public void setScale(long value)
  {
    // Negative values are reported but still stored.
    if (value < 0)
      Checks.reportViolation();
    scale = value;
  }

  public long toNiceValue(long value)
  {
    if (value < 0)
      Checks.reportViolation();

    // Percent axes always top out at 100, whatever the value.
    if (unit == MeasureUnit.PERCENT)
      return 100;

    // Zero falls back to the current scale instead of being rounded.
    if (value == 0)
      return scale;

    long factor;
    if (unit == MeasureUnit.ABSOLUTE || unit == MeasureUnit.ABSOLUTE_PER_SEC)
      factor = 1;
    else if (unit == MeasureUnit.MS)
      factor = 1;
    else if (unit == MeasureUnit.MKS)
      factor = 1;
    else if (unit == MeasureUnit.BYTE || unit == MeasureUnit.BYTES_PER_SEC)
    {
      // Byte units step by powers of 1024 and scalable counts by powers of 1000. Example: 5000
      // bytes uses factor 1024; 5000 / 1024 is 4 by integer division, 4 * 1.1 truncates to 4,
      // roundUpNice gives 10, and the result is 10240.
      if (value < 1024)
        factor = 1;
      else if (value < 1024 * 1024)
        factor = 1024;
      else if (value < 1024 * 1024 * 1024)
        factor = 1024 * 1024;
      else
        factor = 1024 * 1024 * 1024 / 4;
    }
    else if (unit == MeasureUnit.ABSOLUTE_SCALABLE || unit == MeasureUnit.ABSOLUTE_SCALABLE_PER_SEC)
    {
      if (value < 1000)
        factor = 1;
      else if (value < 1000 * 1000)
        factor = 1000;
      else
        factor = 1000 * 1000;
    }
    else
      throw new UnsupportedOsException(unit);

    // 10% headroom above the value before rounding
    return roundUpNice((long) (value / factor * 1.1)) * factor;
  }

  // Rounds up to a multiple of the value's leading power of ten
  private static long roundUpNice(long value)
  {
    // Small values snap to 2, 4 or 10: for example, 1 gives 2 and 7 gives 10.
    if (value < 2)
      return 2;
    if (value < 4)
      return 4;
    if (value < 10)
      return 10;

    final double base = 10;
    // magnitude is ten to the digit count minus two, so digits keeps the value's two leading
    // digits. For 123, magnitude is 10, digits is 12, rounded is 20 and the result is 200.
    final double magnitude = Math.pow(base, (int) (Math.log10(value) + 1) - 2);

    final int digits = (int) (value / magnitude);
    final int rounded = (digits / 10) * 10 + (digits % 10 != 0 ? 10 : 0);

    final long result = (int) (magnitude * rounded);

    return result;
  }

}
