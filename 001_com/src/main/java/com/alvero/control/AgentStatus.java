/*
 * Wraps one GetStatusResponse so callers can read which kinds of profiling are on without touching
 * protocol messages. Each mode getter reads one field of the response's profiling mode table, and
 * each is...Profiling check compares that mode with its OFF constant. Instances never change and
 * are compared by their response, so two statuses built from equal responses are equal.
 */
package com.alvero.control;

import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.ExceptionProfilingMode;
import com.alvero.protocol.generated.GetStatusResponse;
import com.alvero.protocol.generated.MonitorProfilingMode;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.protocol.generated.TelemetryMode;
import com.alvero.protocol.generated.ThreadProfilingMode;

import org.jetbrains.annotations.NotNull;

public final class AgentStatus {
    
    /**
     * Built from GetStatusResponse.getDefaultInstance(), so its modes and error flag are the
     * protocol defaults rather than values reported by an agent.
     */
    @NotNull
    public static final AgentStatus DEFAULT = of(GetStatusResponse.getDefaultInstance());
    
    /**
     * Package-visible so code in this package can read the raw response; it is never reassigned.
     */
    @NotNull
    final GetStatusResponse response;
    
    private AgentStatus(@NotNull GetStatusResponse response) {
        if (response == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        
        this.response = response;
    }
    
    /**
     * Package-private, so only code in this package can create statuses other than DEFAULT.
     */
    @NotNull
    static AgentStatus of(@NotNull GetStatusResponse response) {
        if (response == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        
        return new AgentStatus(response);
    }
    
    /**
     * Equality is delegated to the response message, so two statuses with the same reported fields
     * are equal even when built separately.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        
        AgentStatus that = (AgentStatus)o;
        
        return response.equals(that.response);
    }
    
    @NotNull
    public ProfilingModeTableProto getProfilingModes() {
        final ProfilingModeTableProto result = response.getProfilingModes();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }
    
    @NotNull
    public CpuProfilingMode getCpuMode() {
        final CpuProfilingMode result = getProfilingModes().getCpuMode();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }
    
    @NotNull
    public AllocationProfilingMode getAllocationMode() {
        final AllocationProfilingMode result = getProfilingModes().getAllocMode();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }
    
    @NotNull
    public ExceptionProfilingMode getExceptionMode() {
        final ExceptionProfilingMode result = getProfilingModes().getExceptionMode();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }
    
    @NotNull
    public MonitorProfilingMode getMonitorMode() {
        final MonitorProfilingMode result = getProfilingModes().getMonitorMode();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }
    
    @NotNull
    public ThreadProfilingMode getThreadMode() {
        final ThreadProfilingMode result = getProfilingModes().getThreadMode();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }
    
    @NotNull
    public TelemetryMode getTelemetryMode() {
        final TelemetryMode result = getProfilingModes().getTelemetryMode();
        if (result == null) throw new IllegalStateException("Method must not return null");
        return result;
    }
    
    /**
     * Every mode other than CPU_MODE_OFF counts as on; the other is...Profiling checks apply the
     * same rule to their own OFF constant.
     */
    public boolean isCpuProfiling() {
        return getCpuMode() != CpuProfilingMode.CPU_MODE_OFF;
    }
    
    public boolean isAllocationProfiling() {
        return getAllocationMode() != AllocationProfilingMode.ALLOC_MODE_OFF;
    }
    
    public boolean isExceptionProfiling() {
        return getExceptionMode() != ExceptionProfilingMode.EXCEPTION_MODE_OFF;
    }
    
    public boolean isMonitorProfiling() {
        return getMonitorMode() != MonitorProfilingMode.MONITOR_MODE_OFF;
    }
    
    public boolean isThreadProfiling() {
        return getThreadMode() != ThreadProfilingMode.THREAD_MODE_OFF;
    }
    
    public boolean isTelemetryProfiling() {
        return getTelemetryMode() != TelemetryMode.TELEMETRY_MODE_OFF;
    }
    
    /**
     * Read straight from the response, not from the profiling mode table.
     */
    public boolean hasInternalError() {
        return response.getHasInternalError();
    }
}
