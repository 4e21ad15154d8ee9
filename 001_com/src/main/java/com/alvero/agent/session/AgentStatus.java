/*
 * Wraps one status response from the agent and reads its profiling-mode table, giving typed
 * getters for each mode and boolean checks that compare a mode against its OFF constant. Instances
 * come only from DEFAULT or the package-private factory, so the wrapped response is fixed at
 * creation and every getter reads the same message. Some getters are plain aliases that delegate
 * to another getter, so both names always return the same value.
 */
package com.alvero.agent.session;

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
import com.alvero.support.Strings;

public final class AgentStatus {

  /**
   * Built from the protobuf default instance, so every field of the wrapped response is unset; it
   * is a non-null status that needs no agent response.
   */
  public static final @NotNull AgentStatus DEFAULT = AgentStatus.of(GetStatusResponse.getDefaultInstance());

  final @NotNull GetStatusResponse status;

  private AgentStatus(@NotNull final GetStatusResponse status) {
    this.status = status;
  }

  /**
   * Package-private, so code outside this package cannot wrap its own response; the given message
   * is held as is.
   */
  static @NotNull AgentStatus of(@NotNull final GetStatusResponse status) {
    return new AgentStatus(status);
  }

  @Override
  public boolean equals(final Object other) {
    if (this == other) {
      return true;
    } else if (other == null || getClass() != other.getClass()) {
      return false;
    }
    final AgentStatus agentStatus = (AgentStatus) other;
    // Protobuf messages compare by field values, so two wrappers of equal responses are equal; for
    // example DEFAULT equals AgentStatus.of(GetStatusResponse.getDefaultInstance()).
    return status.equals(agentStatus.status);
  }

  public @NotNull ProfilingModeTableProto getProfilingModes() {
    return status.getProfilingModes();
  }

  public @NotNull CpuProfilingMode getCpuProfilingMode() {
    return getProfilingModes().getCpuMode();
  }

  public @NotNull AllocationProfilingMode getAllocationMode() { return getAllocationProfilingMode(); }

  public @NotNull AllocationProfilingMode getAllocationProfilingMode() {
    return getProfilingModes().getAllocMode();
  }

  public @NotNull ExceptionProfilingMode getExceptionProfilingMode() {
    return getProfilingModes().getExceptionMode();
  }

  public @NotNull JfrMode getJfrMode() {
    return getProfilingModes().getJfrMode();
  }

  public @NotNull MonitorProfilingMode getMonitorProfilingMode() {
    return getProfilingModes().getMonitorMode();
  }

  public @NotNull ThreadProfilingMode getThreadProfilingMode() {
    return getProfilingModes().getThreadMode();
  }

  public @NotNull TelemetryMode getTelemetryMode() {
    return getProfilingModes().getTelemetryMode();
  }

  /**
   * Each is-check treats every mode value other than its OFF constant as active, so a new non-off
   * mode added to an enum counts here without changing this class.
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

  public boolean isTelemetryEnabled() { return isTelemetryProfiling(); }

  public boolean isTelemetryProfiling() {
    return getTelemetryMode() != TelemetryMode.TELEMETRY_MODE_OFF;
  }

  public boolean isFlightRecording() { return isJfrProfiling(); }

  public boolean isJfrProfiling() {
    return getJfrMode() != JfrMode.JFR_MODE_OFF;
  }

  public boolean hasInternalError() {
    return status.getHasInternalError();
  }

  public @Nullable String getLastSnapshotCapturedOnEvent() {
    // The raw field goes through Strings.emptyToNull before returning, which matches the nullable
    // annotation on this getter.
    return Strings.emptyToNull(status.getLastSnapshotCapturedOnEvent());
  }

}
