/*
 * Decodes a long bit set of profiling modes through static predicates. Private single-bit
 * constants combine into public group masks. Each predicate either tests one bit for non-zero, or
 * ANDs the value with a group mask and compares the result with one allowed pattern, so it is true
 * only when the group holds exactly that combination. getMaskPresentation maps twelve single-bit
 * values to their constant names.
 */
package com.alvero.api;

import java.util.HashMap;

public class ProfilingModesExt {
    private static final long ALLOCATION_RECORDING_BIT = 2;
    private static final long ALLOCATION_RECORDING_SAMPLED_STACKS_BIT = 8192;
    private static final long ALLOCATION_RECORDING_OBJECT_COUNTING_BIT = 16384;
    private static final long CPU_PROFILING_BIT = 4;
    private static final long CPU_TRACING_BIT = 8;
    private static final long CPU_CALL_COUNTING_BIT = 4096;
    public static final long MONITORS_BIT = 128;
    public static final long INTERNAL_ERROR_BIT = 256;
    public static final long STACK_TELEMETRY = 512;
    public static final long EXCEPTION_PROFILING = 1024;
    public static final long DEADLOCK_DETECTED = 2048;
    public static final long TRACING_WILL_START = 32768;
    public static final long SHOULD_DETECT_DEADLOCKS = 65536;
    /**
     * Group mask of the three allocation bits: 2 + 8192 + 16384 = 24578. The
     * ALLOCATION_RECORDING_* values below it are the patterns this group may equal.
     */
    public static final long ALLOCATION_RECORDING = 24578;
    public static final long ALLOCATION_RECORDING_EXACT_STACKS = 2;
    public static final long ALLOCATION_RECORDING_SAMPLED_STACKS = 8194;
    public static final long ALLOCATION_RECORDING_OBJECT_COUNTING = 16386;
    /**
     * Group mask of the CPU bits: 4 + 8 + 4096 = 4108. CPU_SAMPLING (4), CPU_TRACING (4+8) and
     * CPU_CALL_COUNTING (4+4096) are compared against it.
     */
    public static final long CPU_PROFILING = 4108;
    public static final long CPU_SAMPLING = 4;
    public static final long CPU_TRACING = 12;
    public static final long CPU_CALL_COUNTING = 4100;
    public static final long SAMPLING_MODE_ASYNC_CPU = 131072;
    public static final long SAMPLING_MODE_ASYNC_PERIODIC = 262144;
    public static final long SAMPLING_MODE_SYNC = 0;
    /**
     * Mask of both async sampling bits: 131072 + 262144 = 393216.
     */
    public static final long SAMPLING_MODE = 393216;

    public ProfilingModesExt() {
    }

    public static boolean isAllocationRecording(long modes) {
         // True when any allocation bit is set, including the sampled or counting bit on its own
         // without bit 2.
         return (modes & ALLOCATION_RECORDING) != 0;
    }

    public static boolean isAllocationRecordingExactStacks(long modes) {
         // Exact stacks means bit 2 alone: modes 2 gives true, while 8194 masks to 8194 and gives
         // false.
         return (modes & ALLOCATION_RECORDING) == ALLOCATION_RECORDING_EXACT_STACKS;
    }

    public static boolean isAllocationRecordingObjectCounting(long modes) {
         return (modes & ALLOCATION_RECORDING) == ALLOCATION_RECORDING_OBJECT_COUNTING;
    }

    public static boolean isAllocationRecordingSampledStacks(long modes) {
         return (modes & ALLOCATION_RECORDING) == ALLOCATION_RECORDING_SAMPLED_STACKS;
    }

    public static boolean isCallCounting(long modes) {
         // Example: modes 4100 | 128 = 4228 masks to 4100, so call counting is true while sampling
         // and tracing are false. With both 8 and 4096 set, the masked value 4108 matches none of
         // the three CPU predicates.
         return (modes & CPU_PROFILING) == CPU_CALL_COUNTING;
    }

    public static boolean isCpuCallCountingBit(long modes) {
         return (modes & CPU_CALL_COUNTING_BIT) != 0;
    }

    public static boolean isCpuProfiling(long modes) {
         // Tests only bit 4, which all three CPU patterns include, so it is true for sampling,
         // tracing and call counting alike.
         return (modes & CPU_PROFILING_BIT) != 0;
    }

    public static boolean isCpuTracingBit(long modes) {
         return (modes & CPU_TRACING_BIT) != 0;
    }

    public static boolean isDeadlockDetected(long modes) {
         return (modes & DEADLOCK_DETECTED) != 0;
    }

    public static boolean isExceptionProfiling(long modes) {
         return (modes & EXCEPTION_PROFILING) != 0;
    }

    public static boolean isMonitorProfiling(long modes) {
         return (modes & MONITORS_BIT) != 0;
    }

    public static boolean isSampling(long modes) {
         return (modes & CPU_PROFILING) == CPU_SAMPLING;
    }

    public static boolean isSamplingModeAsyncCpu(long modes) {
         return (modes & SAMPLING_MODE) == SAMPLING_MODE_ASYNC_CPU;
    }

    public static boolean isSamplingModeAsyncPeriodic(long modes) {
         return (modes & SAMPLING_MODE) == SAMPLING_MODE_ASYNC_PERIODIC;
    }

    public static boolean isSamplingModeSync(long modes) {
         // True when neither async bit is set. A value with both bits set masks to 393216 and
         // matches none of the three sampling-mode predicates.
         return (modes & SAMPLING_MODE) == SAMPLING_MODE_SYNC;
    }

    public static boolean isStackTelemetry(long modes) {
         return (modes & STACK_TELEMETRY) != 0;
    }

    public static boolean isTracing(long modes) {
         return (modes & CPU_PROFILING) == CPU_TRACING;
    }

    public static HashMap<Long, String> getMaskPresentation() {
        // Builds a new map on every call. Its keys are single bit values, not the composite masks.
        HashMap hashmap = new HashMap();
        hashmap.put(Long.valueOf(ALLOCATION_RECORDING_BIT), "ALLOCATION_RECORDING_BIT");
        hashmap.put(Long.valueOf(ALLOCATION_RECORDING_SAMPLED_STACKS_BIT), "ALLOCATION_RECORDING_SAMPLED_STACKS_BIT");
        hashmap.put(Long.valueOf(ALLOCATION_RECORDING_OBJECT_COUNTING_BIT), "ALLOCATION_RECORDING_OBJECT_COUNTING_BIT");
        hashmap.put(Long.valueOf(CPU_PROFILING_BIT), "CPU_PROFILING_BIT");
        hashmap.put(Long.valueOf(CPU_TRACING_BIT), "CPU_TRACING_BIT");
        hashmap.put(Long.valueOf(CPU_CALL_COUNTING_BIT), "CPU_CALL_COUNTING_BIT");
        hashmap.put(Long.valueOf(MONITORS_BIT), "MONITORS_BIT");
        hashmap.put(Long.valueOf(INTERNAL_ERROR_BIT), "INTERNAL_ERROR_BIT");
        hashmap.put(Long.valueOf(STACK_TELEMETRY), "STACK_TELEMETRY");
        hashmap.put(Long.valueOf(EXCEPTION_PROFILING), "EXCEPTION_PROFILING");
        hashmap.put(Long.valueOf(DEADLOCK_DETECTED), "DEADLOCK_DETECTED");
        hashmap.put(Long.valueOf(TRACING_WILL_START), "TRACING_WILL_START");
        return hashmap;
    }
}
