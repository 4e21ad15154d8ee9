package com.alvero.util;

import com.alvero.util2.MathUtils;

/**
 * The helpers of {@link MathUtils} under the name that some inspections import.
 */
public final class Utils extends MathUtils {
  /**
   * Never instantiated; the inherited members are used through the class name.
   */
  private Utils() {
  }
}
