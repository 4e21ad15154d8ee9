package com.alvero.util;

import com.alvero.annotations.Preconditions2;

/**
 * The null helpers of {@link Preconditions2} under the name that the heap snapshot uses.
 */
public final class ObjectUtils extends Preconditions2 {
  /**
   * Never instantiated; the null helpers are used through the class name.
   */
  private ObjectUtils() {
  }
}
