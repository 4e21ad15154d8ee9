/*
 * Shared profiling limits; MAX_BUFFER_SIZE is 32 × 4096 = 131072.
 */
package com.alvero.ui.capture;

import com.alvero.support.ApiMarker;

@ApiMarker
class ProfilingLimits {
  public static final int DEFAULT_DEPTH = 10;
  public static final int DEFAULT_BLOCK_SIZE = 4096;
  public static final int MAX_BUFFER_SIZE = 32 * DEFAULT_BLOCK_SIZE;
}
