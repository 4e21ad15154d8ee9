package com.alvero.support;

/** The garbage collection helpers of {@link Utils} under the name that the open action imports. */
public final class GcUtil extends Utils {
  /**
   * No instances: the class only carries the inherited static helpers under this name.
   */
  private GcUtil() {
  }
}
