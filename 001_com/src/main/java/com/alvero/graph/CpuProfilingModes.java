/*
 * Turns a CpuProfilingMode into a display label and sorts the modes into sampling, tracing and
 * call-counting groups for the checks below.
 */
package com.alvero.graph;

import com.alvero.protocol.generated.CpuProfilingMode;

import org.jetbrains.annotations.NotNull;

public final class CpuProfilingModes
{
    @NotNull
    public static String describe(@NotNull final CpuProfilingMode mode) {
        if (mode == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        switch (mode) {
            case CPU_MODE_SAMPLING:
                return "Sampling";
            case CPU_MODE_ASYNC_SAMPLING_CPU:
                return "Async. CPU sampling";
            case CPU_MODE_ASYNC_SAMPLING_PERIODIC:
                return "Async. periodic sampling";
            case CPU_MODE_TRACING:
                return "Tracing";
            case CPU_MODE_CALL_COUNTING:
                return "Call counting";

            default:
                // Any constant not listed above gets an empty label rather than an exception.
                return "";
        }
    }

    public static boolean isSampling(@NotNull final CpuProfilingMode mode) {
        if (mode == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Both asynchronous variants count as sampling along with plain sampling.
        return mode == CpuProfilingMode.CPU_MODE_SAMPLING || mode == CpuProfilingMode.CPU_MODE_ASYNC_SAMPLING_CPU
                || mode == CpuProfilingMode.CPU_MODE_ASYNC_SAMPLING_PERIODIC;
    }

    public static boolean isSamplingOrTracing(@NotNull final CpuProfilingMode mode) {
        if (mode == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // True for the three sampling modes and tracing; call counting and unlisted constants give
        // false.
        return mode == CpuProfilingMode.CPU_MODE_TRACING || isSampling(mode);
    }

    public static boolean isTracingOrCounting(@NotNull final CpuProfilingMode mode) {
        if (mode == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Shares only tracing with isSamplingOrTracing.
        return mode == CpuProfilingMode.CPU_MODE_CALL_COUNTING || mode == CpuProfilingMode.CPU_MODE_TRACING;
    }
}
