/*
 * Tells whether an allocation profiling mode is one of three sampling-based modes.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.AllocationProfilingMode;

public final class SamplingModes {
  /**
   * Any mode other than BCI, heap sampling or sampled stacks gives false.
   */
  public static boolean isSamplingMode(@NotNull AllocationProfilingMode mode) {
    return mode == AllocationProfilingMode.ALLOC_MODE_BCI
           || mode == AllocationProfilingMode.ALLOC_MODE_HEAP_SAMPLING
           || mode == AllocationProfilingMode.ALLOC_MODE_SAMPLED_STACKS;
  }
}
