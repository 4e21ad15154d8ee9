/*
 * Immutable pair of a start index and an element count that bounds which array elements are
 * displayed.
 */
package com.alvero.ae.inspect;

import com.alvero.support.SystemProperties;

public final class ArrayElementLimits
{
  /**
   * Both presets start at index 0. Their counts come from system properties and default to 15 and
   * 1000.
   */
  public static final ArrayElementLimits DEFAULT_LIMITS = new ArrayElementLimits(0L, SystemProperties.getIntProperty("yjp.array.elements.to.show", 15));
  public static final ArrayElementLimits QUICK_INFO_LIMITS = new ArrayElementLimits(0L, SystemProperties.getIntProperty("yjp.array.elements.in.quick.info", 1000));
  public final long startIndex;
  public final int elementCount;
  
  public ArrayElementLimits(long startIndex, int elementCount)
  {
    this.startIndex = startIndex;
    this.elementCount = elementCount;
  }
}
