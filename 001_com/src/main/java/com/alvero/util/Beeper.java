package com.alvero.util;

import com.alvero.util2.MathUtils;

/**
 * The helpers of {@link MathUtils} under the name that some panels import.
 */
public final class Beeper extends MathUtils {
  private Beeper() {
  }

  /** A share from 0 to 1 as a whole percentage. */
  public static int toPercent(double share) {
    // 0.25 gives 25 and 1.5 gives 150; nothing here clamps.
    return roundToInt(share * 100);
  }
}
