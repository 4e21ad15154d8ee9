/*
 * Listener factory that registers three listener classes; init calls the hooks in its own order,
 * so the list is timer, CPU usage, then process memory usage.
 */
package com.alvero.probes.triggers;

import com.alvero.annotations.NotNull;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.probes.triggers.actions.ActionTypeFactoryYnpUi;

public class TriggerListenerTypeFactoryYnpUi extends TriggerListenerTypeFactory<Action> {
  public TriggerListenerTypeFactoryYnpUi(@NotNull ActionTypeFactoryYnpUi actionTypeFactoryYnpUi) {
    super(actionTypeFactoryYnpUi);
    init();
  }

  @Override
  protected void registerCpuUsageListener() {
    registerListener(CpuUsageListener.class);
  }

  @Override
  protected void registerTimerListener() {
    registerListener(TimerListener.class);
  }

  @Override
  protected void registerProcessMemoryUsageListener() {
    registerListener(ProcessMemoryUsageListener.class);
  }

  /**
   * This and the other empty hooks below add nothing, so heap, non-heap, JVM start, JVM exit and
   * method listeners are absent from getListeners.
   */
  @Override
  protected void registerHeapMemoryUsageListener() {
  }

  @Override
  protected void registerNonHeapMemoryUsageListener() {
  }

  @Override
  protected void registerJvmStartListener() {
  }

  @Override
  protected void registerJvmExitListener() {
  }

  @Override
  protected void registerMethodListener() {
  }
}
