package com.alvero.control;

import com.alvero.api.ProfilingModesExt;

/**
 * Tests on the agent's profiling mode bits (see {@link ProfilingModesExt}) under the names the graph snapshot writer uses.
 */
public final class ProfilingModes {
  /**
   * Not instantiable; every member is a static test on the agent's mode bit mask.
   */
  private ProfilingModes() {
  }

  public static boolean isExactStacks(long modes) { return ProfilingModesExt.isAllocationRecordingExactStacks(modes); }

  public static boolean isSampledStacks(long modes) { return ProfilingModesExt.isAllocationRecordingSampledStacks(modes); }

  public static boolean isObjectCounting(long modes) { return ProfilingModesExt.isAllocationRecordingObjectCounting(modes); }

  /** Allocation recording in none of the three stack/counting forms above, which callers test first. */
  public static boolean isHeapSampling(long modes) {
    // A new allocation recording form added to ProfilingModesExt would count as heap sampling here
    // unless it is also excluded in this test.
    return ProfilingModesExt.isAllocationRecording(modes) && !isExactStacks(modes) && !isSampledStacks(modes) && !isObjectCounting(modes);
  }

  public static boolean isSamplingMode(long modes) { return ProfilingModesExt.isSampling(modes); }

  public static boolean isAsyncCpuSampling(long modes) { return ProfilingModesExt.isSamplingModeAsyncCpu(modes); }

  public static boolean isAsyncPeriodicSampling(long modes) { return ProfilingModesExt.isSamplingModeAsyncPeriodic(modes); }

  public static boolean isTracingMode(long modes) { return ProfilingModesExt.isTracing(modes); }

  public static boolean isCallCountingMode(long modes) { return ProfilingModesExt.isCallCounting(modes); }
}
