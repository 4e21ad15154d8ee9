/*
 * Keeps an ordered registry of action classes and parses a single action line by passing it,
 * together with that registry, to Serialization.parse. Subclasses fill the registry by
 * implementing the register hooks, which init calls in a fixed order with two null entries
 * splitting three groups: print and alarm first, then snapshot and profiling actions, then sleep
 * and wait. Nothing else fills the list, so a subclass constructor has to call init before
 * deserialize is used.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.probes.triggers.Serialization;

import java.util.ArrayList;

public abstract class ActionTypeFactory<ActionType> {
  @NotNull
  private final ArrayList<Class<? extends ActionType>> myActions = new ArrayList<Class<? extends ActionType>>();

  @NotNull
  public final ArrayList<? extends Class<? extends ActionType>> getActions() {
    return myActions;
  }

  @Nullable
  public final ActionType deserialize(@NotNull String line) {
    return Serialization.parse(line, getActions());
  }

  /**
   * Takes null so init can insert group separators; duplicates are not checked, so a class
   * registered twice appears twice.
   */
  protected void registerAction(@Nullable Class<? extends ActionType> action) {
    myActions.add(action);
  }

  /**
   * List position follows the call order here, not the order the hooks are declared below; for
   * example the empty action is added before force GC. A hook that adds nothing leaves its slot
   * out, but both separators are always added, even when a group ends up empty.
   */
  protected void init() {
    registerPrintMessageAction();
    registerAlarmAction();

    // The first separator ends up at index 2, after the print and alarm entries.
    registerAction(null); // null entry separates groups of actions

    registerAdvanceGenerationAction();
    registerCaptureHprofSnapshotAction();
    registerCaptureMemorySnapshotAction();
    registerCapturePerformanceSnapshotAction();
    registerEmptyAction();
    registerForceGcAction();
    registerRecordMethodInvocationAction();
    registerStartAllocatedObjectCountingAction();
    registerStartAllocationProfilingAction();
    registerStartAllocationProfilingHeapSamplingAction();
    registerStartAsyncSamplingCpuAction();
    registerStartAsyncSamplingPeriodicAction();
    registerStartCallCountingAction();
    registerStartExceptionProfilingAction();
    registerStartMonitorProfilingAction();
    registerStartSamplingAction();
    registerStartTelemetryAction();
    registerStartThreadProfilingAction();
    registerStartTracingAction();
    registerStopAllocationProfilingAction();
    registerStopCpuProfilingAction();
    registerStopExceptionProfilingAction();
    registerStopMonitorProfilingAction();
    registerStopTelemetryAction();
    registerStopThreadProfilingAction();

    // The second separator is placed after the last profiling action and before sleep and wait.
    registerAction(null);

    registerSleepAction();
    registerWaitForEventToFinishAction();
  }

  protected abstract void registerPrintMessageAction();

  protected abstract void registerAlarmAction();

  protected abstract void registerAdvanceGenerationAction();

  protected abstract void registerCaptureHprofSnapshotAction();

  protected abstract void registerCaptureMemorySnapshotAction();

  protected abstract void registerCapturePerformanceSnapshotAction();

  protected abstract void registerForceGcAction();

  protected abstract void registerEmptyAction();

  protected abstract void registerRecordMethodInvocationAction();

  protected abstract void registerStartAllocatedObjectCountingAction();

  protected abstract void registerStartAllocationProfilingAction();

  protected abstract void registerStartAllocationProfilingHeapSamplingAction();

  protected abstract void registerStartAsyncSamplingCpuAction();

  protected abstract void registerStartAsyncSamplingPeriodicAction();

  protected abstract void registerStartCallCountingAction();

  protected abstract void registerStartExceptionProfilingAction();

  protected abstract void registerStartMonitorProfilingAction();

  protected abstract void registerStartSamplingAction();

  protected abstract void registerStartThreadProfilingAction();

  protected abstract void registerStartTelemetryAction();

  protected abstract void registerStartTracingAction();

  protected abstract void registerStopAllocationProfilingAction();

  protected abstract void registerStopCpuProfilingAction();

  protected abstract void registerStopExceptionProfilingAction();

  protected abstract void registerStopMonitorProfilingAction();

  protected abstract void registerStopThreadProfilingAction();

  protected abstract void registerStopTelemetryAction();

  protected abstract void registerSleepAction();

  protected abstract void registerWaitForEventToFinishAction();
}
