/*
 * Wraps one status response message from the agent in a value object. All mode getters read from
 * the same profiling mode table, and each is...Profiling check reports whether its mode differs
 * from that category's OFF constant. Equality is decided by the wrapped message alone, so two
 * instances built from separate responses with identical fields compare equal. Instances are only
 * created through the package-private factory or taken from DEFAULT.
 */
package com.alvero.client;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.ExceptionProfilingMode;
import com.alvero.protocol.generated.GetStatusResponse;
import com.alvero.protocol.generated.JfrMode;
import com.alvero.protocol.generated.MonitorProfilingMode;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.protocol.generated.TelemetryMode;
import com.alvero.protocol.generated.ThreadProfilingMode;
import com.alvero.util.NumberParser;

public final class AgentStatus {

    /**
     * Built from the message's default instance during class initialization, so a status value
     * exists before any response has been received.
     */
    @NotNull
    public static final AgentStatus DEFAULT = AgentStatus.of(GetStatusResponse.getDefaultInstance());

    @NotNull final GetStatusResponse status;

    private AgentStatus(@NotNull GetStatusResponse status) {
        this.status = status;
    }

    /**
     * Package-private, so only code in this package turns responses into statuses; the message is
     * stored as given.
     */
    @NotNull
    static AgentStatus of(@NotNull GetStatusResponse status) {
        return new AgentStatus(status);
    }

    /**
     * Compares the wrapped messages field by field, so a caller holding an old and a new status
     * can tell whether anything actually changed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AgentStatus that = (AgentStatus) o;
        return status.equals(that.status);
    }

    @NotNull
    public ProfilingModeTableProto getProfilingModes() {
        return status.getProfilingModes();
    }

    @NotNull
    public CpuProfilingMode getCpuProfilingMode() {
        return getProfilingModes().getCpuMode();
    }

    @NotNull
    public AllocationProfilingMode getAllocationProfilingMode() {
        return getProfilingModes().getAllocMode();
    }

    @NotNull
    public ExceptionProfilingMode getExceptionProfilingMode() {
        return getProfilingModes().getExceptionMode();
    }

    @NotNull
    public JfrMode getJfrMode() {
        return getProfilingModes().getJfrMode();
    }

    @NotNull
    public MonitorProfilingMode getMonitorProfilingMode() {
        return getProfilingModes().getMonitorMode();
    }

    @NotNull
    public ThreadProfilingMode getThreadProfilingMode() {
        return getProfilingModes().getThreadMode();
    }

    @NotNull
    public TelemetryMode getTelemetryMode() {
        return getProfilingModes().getTelemetryMode();
    }

    /**
     * Any mode value other than CPU_MODE_OFF counts as active; the checks below follow the same
     * rule for their own categories.
     */
    public boolean isCpuProfiling() {
        return getCpuProfilingMode() != CpuProfilingMode.CPU_MODE_OFF;
    }

    public boolean isAllocationProfiling() {
        return getAllocationProfilingMode() != AllocationProfilingMode.ALLOC_MODE_OFF;
    }

    public boolean isExceptionProfiling() {
        return getExceptionProfilingMode() != ExceptionProfilingMode.EXCEPTION_MODE_OFF;
    }

    public boolean isMonitorProfiling() {
        return getMonitorProfilingMode() != MonitorProfilingMode.MONITOR_MODE_OFF;
    }

    public boolean isThreadProfiling() {
        return getThreadProfilingMode() != ThreadProfilingMode.THREAD_MODE_OFF;
    }

    public boolean isTelemetryProfiling() {
        return getTelemetryMode() != TelemetryMode.TELEMETRY_MODE_OFF;
    }

    public boolean isJfrProfiling() {
        return getJfrMode() != JfrMode.JFR_MODE_OFF;
    }

    public boolean hasInternalError() {
        return status.getHasInternalError();
    }

    /**
     * The message field is passed through NumberParser.emptyToNull before returning, which is why
     * the result is marked nullable.
     */
    @Nullable
    public String getLastSnapshotCapturedOnEvent() {
        return NumberParser.emptyToNull(status.getLastSnapshotCapturedOnEvent());
    }
}
