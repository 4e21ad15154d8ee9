/*
 * Action factory in which every hook registers exactly one class, so all 29 action classes are
 * listed. With the two separators init adds, the list holds 31 entries: print message at 0, alarm
 * at 1, null at 2, the 25 snapshot and profiling classes at 3 to 27, null at 28, sleep at 29 and
 * wait at 30. The class is final and its constructor calls init, so the registry is complete once
 * an instance exists.
 */
package com.alvero.probes.triggers.actions;

public final class ActionTypeFactoryYjpUi extends ActionTypeFactory<Action> {
  public ActionTypeFactoryYjpUi() {
    // init runs here because the base class does not fill the list on its own.
    init();
  }

  @Override
  protected void registerPrintMessageAction() {
    // First entry of the list, index 0.
    registerAction(PrintMessageAction.class);
  }

  @Override
  protected void registerAlarmAction() {
    registerAction(AlarmAction.class);
  }

  @Override
  protected void registerAdvanceGenerationAction() {
    // First class after the first separator, at index 3.
    registerAction(AdvanceGenerationAction.class);
  }

  @Override
  protected void registerCaptureHprofSnapshotAction() {
    registerAction(CaptureHprofSnapshotAction.class);
  }

  @Override
  protected void registerCaptureMemorySnapshotAction() {
    registerAction(CaptureMemorySnapshotAction.class);
  }

  @Override
  protected void registerCapturePerformanceSnapshotAction() {
    registerAction(CapturePerformanceSnapshotAction.class);
  }

  @Override
  protected void registerEmptyAction() {
    // Although defined here, it lands between the performance snapshot and force GC entries
    // because init calls this hook before the force GC one.
    registerAction(EmptyAction.class);
  }

  @Override
  protected void registerForceGcAction() {
    registerAction(ForceGcAction.class);
  }

  @Override
  protected void registerRecordMethodInvocationAction() {
    registerAction(RecordMethodInvocationAction.class);
  }

  @Override
  protected void registerStartAllocatedObjectCountingAction() {
    registerAction(StartAllocatedObjectCountingAction.class);
  }

  @Override
  protected void registerStartAllocationProfilingAction() {
    registerAction(StartAllocationProfilingAction.class);
  }

  @Override
  protected void registerStartAllocationProfilingHeapSamplingAction() {
    registerAction(StartAllocationProfilingHeapSamplingAction.class);
  }

  @Override
  protected void registerStartAsyncSamplingCpuAction() {
    registerAction(StartAsyncSamplingCpuAction.class);
  }

  @Override
  protected void registerStartAsyncSamplingPeriodicAction() {
    registerAction(StartAsyncSamplingPeriodicAction.class);
  }

  @Override
  protected void registerStartCallCountingAction() {
    registerAction(StartCallCountingAction.class);
  }

  @Override
  protected void registerStartExceptionProfilingAction() {
    registerAction(StartExceptionProfilingAction.class);
  }

  @Override
  protected void registerStartMonitorProfilingAction() {
    registerAction(StartMonitorProfilingAction.class);
  }

  @Override
  protected void registerStartSamplingAction() {
    registerAction(StartSamplingAction.class);
  }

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

  @Override
  protected void registerStopMonitorProfilingAction() {
    registerAction(StopMonitorProfilingAction.class);
  }

  @Override
  protected void registerStopThreadProfilingAction() {
    // The last class of the middle group, at index 27, since init calls this hook after the stop
    // telemetry one.
    registerAction(StopThreadProfilingAction.class);
  }

  @Override
  protected void registerStopTelemetryAction() {
    registerAction(StopTelemetryAction.class);
  }

  @Override
  protected void registerSleepAction() {
    // Falls after the second separator, at index 29.
    registerAction(SleepAction.class);
  }

  @Override
  protected void registerWaitForEventToFinishAction() {
    registerAction(WaitForEventToFinishAction.class);
  }
}
