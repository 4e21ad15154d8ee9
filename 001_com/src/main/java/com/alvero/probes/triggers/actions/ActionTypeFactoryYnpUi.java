/*
 * Action factory that registers 19 of the 29 action classes and leaves the other ten hooks empty.
 * The resulting list has 21 entries: print message at 0, alarm at 1, null at 2, fifteen snapshot
 * and profiling classes at 3 to 17 starting with the memory snapshot action, null at 18, sleep at
 * 19 and wait at 20. The constructor calls init so the list is filled before any parsing.
 */
package com.alvero.probes.triggers.actions;

public final class ActionTypeFactoryYnpUi extends ActionTypeFactory<Action> {
  public ActionTypeFactoryYnpUi() {
    // init has to run here, since this class adds no registrations by any other path.
    init();
  }

  @Override
  protected void registerPrintMessageAction() {
    registerAction(PrintMessageAction.class);
  }

  @Override
  protected void registerAlarmAction() {
    registerAction(AlarmAction.class);
  }

  @Override
  protected void registerCaptureMemorySnapshotAction() {
    // Becomes index 3, the first entry after the separator, because the advance generation and
    // HPROF hooks add nothing.
    registerAction(CaptureMemorySnapshotAction.class);
  }

  @Override
  protected void registerCapturePerformanceSnapshotAction() {
    registerAction(CapturePerformanceSnapshotAction.class);
  }

  @Override
  protected void registerEmptyAction() {
    registerAction(EmptyAction.class);
  }

  @Override
  protected void registerForceGcAction() {
    registerAction(ForceGcAction.class);
  }

  @Override
  protected void registerStartAllocationProfilingAction() {
    registerAction(StartAllocationProfilingAction.class);
  }

  @Override
  protected void registerStartExceptionProfilingAction() {
    registerAction(StartExceptionProfilingAction.class);
  }

  @Override
  protected void registerStartSamplingAction() {
    registerAction(StartSamplingAction.class);
  }

  /**
   * Defined before the telemetry hook but listed after it, because init calls the start telemetry
   * hook first.
   */
  @Override
  protected void registerStartThreadProfilingAction() {
    registerAction(StartThreadProfilingAction.class);
  }

  @Override
  protected void registerStartTelemetryAction() {
    registerAction(StartTelemetryAction.class);
  }

  @Override
  protected void registerStartTracingAction() {
    registerAction(StartTracingAction.class);
  }

  @Override
  protected void registerStopAllocationProfilingAction() {
    registerAction(StopAllocationProfilingAction.class);
  }

  @Override
  protected void registerStopCpuProfilingAction() {
    registerAction(StopCpuProfilingAction.class);
  }

  @Override
  protected void registerStopExceptionProfilingAction() {
    registerAction(StopExceptionProfilingAction.class);
  }

  /**
   * Ends the middle group at index 17, following stop telemetry in init's order.
   */
  @Override
  protected void registerStopThreadProfilingAction() {
    registerAction(StopThreadProfilingAction.class);
  }

  @Override
  protected void registerStopTelemetryAction() {
    registerAction(StopTelemetryAction.class);
  }

  @Override
  protected void registerSleepAction() {
    // Placed after the second separator, at index 19.
    registerAction(SleepAction.class);
  }

  @Override
  protected void registerWaitForEventToFinishAction() {
    registerAction(WaitForEventToFinishAction.class);
  }

  /**
   * This and the hooks below register nothing, so those action classes are absent from getActions,
   * while both separators still keep the three groups apart.
   */
  @Override
  protected void registerAdvanceGenerationAction() {
  }

  @Override
  protected void registerCaptureHprofSnapshotAction() {
  }

  @Override
  protected void registerRecordMethodInvocationAction() {
  }

  @Override
  protected void registerStartAllocatedObjectCountingAction() {
  }

  @Override
  protected void registerStartAllocationProfilingHeapSamplingAction() {
  }

  @Override
  protected void registerStartAsyncSamplingCpuAction() {
  }

  @Override
  protected void registerStartAsyncSamplingPeriodicAction() {
  }

  @Override
  protected void registerStartCallCountingAction() {
  }

  @Override
  protected void registerStartMonitorProfilingAction() {
  }

  @Override
  protected void registerStopMonitorProfilingAction() {
  }

}
