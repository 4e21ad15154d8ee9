package com.alvero.util;

import com.alvero.util2.MathUtils;

/** The comparisons of {@link MathUtils} under the name that the inspections use. */
public final class Comparisons extends MathUtils {
  /**
   * Never instantiated; the inherited members are used through the class name.
   */
  private Comparisons() {
  }
}
