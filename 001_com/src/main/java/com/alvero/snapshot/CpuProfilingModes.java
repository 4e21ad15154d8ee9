/*
 * Maps CpuProfilingMode values to display labels and classifies them. Call counting and tracing
 * count as instrumenting while sampling does not, and any mode not named in the switch gets a
 * single-space label.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.CpuProfilingMode;

public final class CpuProfilingModes {

  public static @NotNull String getDisplayName(@NotNull CpuProfilingMode pm) {
    switch (pm) {
      case CPU_MODE_CALL_COUNTING:
        return "Call counting";
      case CPU_MODE_SAMPLING:
        return "Sampling";
      case CPU_MODE_TRACING:
        return "Tracing";
      default:
        // The label is a single space, not an empty string.
        return " ";
    }
  }

  public static boolean isNotCallCounting(@NotNull CpuProfilingMode mode) {
    return mode != CpuProfilingMode.CPU_MODE_CALL_COUNTING;
  }

  public static boolean isInstrumenting(@NotNull CpuProfilingMode mode) {
    return mode == CpuProfilingMode.CPU_MODE_CALL_COUNTING || mode == CpuProfilingMode.CPU_MODE_TRACING;
  }
}
