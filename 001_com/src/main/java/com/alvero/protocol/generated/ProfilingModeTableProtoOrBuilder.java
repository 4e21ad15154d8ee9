package com.alvero.protocol.generated;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view of a profiling mode table, shared by the immutable message and its builder. Each
 * mode is an enum field with two accessors: the Value form returns the raw wire number even when
 * no enum constant matches it, so prefer it when passing a value along unchanged.
 */
public interface ProfilingModeTableProtoOrBuilder extends
        MessageOrBuilder {

    /**
     * @return The enum numeric value on the wire for threadMode.
     */
    int getThreadModeValue();

    /**
     * @return The threadMode.
     */
    com.alvero.protocol.generated.ThreadProfilingMode getThreadMode();

    /**
     * @return The enum numeric value on the wire for cpuMode.
     */
    int getCpuModeValue();

    /**
     * @return The cpuMode.
     */
    com.alvero.protocol.generated.CpuProfilingMode getCpuMode();

    /**
     * @return The enum numeric value on the wire for allocMode.
     */
    int getAllocModeValue();

    /**
     * @return The allocMode.
     */
    com.alvero.protocol.generated.AllocationProfilingMode getAllocMode();

    /**
     * @return The enum numeric value on the wire for monitorMode.
     */
    int getMonitorModeValue();

    /**
     * @return The monitorMode.
     */
    com.alvero.protocol.generated.MonitorProfilingMode getMonitorMode();

    /**
     * @return The enum numeric value on the wire for exceptionMode.
     */
    int getExceptionModeValue();

    /**
     * @return The exceptionMode.
     */
    com.alvero.protocol.generated.ExceptionProfilingMode getExceptionMode();

    /**
     * @return The enum numeric value on the wire for telemetryMode.
     */
    int getTelemetryModeValue();

    /**
     * @return The telemetryMode.
     */
    com.alvero.protocol.generated.TelemetryMode getTelemetryMode();

    /**
     * @return The enum numeric value on the wire for jfrMode.
     */
    int getJfrModeValue();

    /**
     * @return The jfrMode.
     */
    com.alvero.protocol.generated.JfrMode getJfrMode();

    /**
     * @return Whether the cpuOptions field is set.
     */
    boolean hasCpuOptions();

    /**
     * @return The cpuOptions.
     */
    com.alvero.protocol.generated.CpuProfilingOptions getCpuOptions();

    /**
     * Returns the same cpuOptions data as getCpuOptions without forcing a built message, so a
     * builder can expose its nested builder; check hasCpuOptions first to tell an unset field from
     * an empty one.
     */
    com.alvero.protocol.generated.CpuProfilingOptionsOrBuilder getCpuOptionsOrBuilder();

    /**
     * @return Whether the allocOptions field is set.
     */
    boolean hasAllocOptions();

    /**
     * @return The allocOptions.
     */
    com.alvero.protocol.generated.AllocationProfilingOptions getAllocOptions();

    /**
     * Like getCpuOptionsOrBuilder, for allocOptions; hasAllocOptions tells whether the field was
     * set.
     */
    com.alvero.protocol.generated.AllocationProfilingOptionsOrBuilder getAllocOptionsOrBuilder();
}
