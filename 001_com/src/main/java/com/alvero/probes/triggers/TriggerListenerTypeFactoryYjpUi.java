/*
 * Listener factory whose constructor hands the action factory up and then runs init. init fills
 * the list with seven classes in this order: method, timer, CPU usage, heap memory, non-heap
 * memory, JVM start and JVM exit listeners.
 */
package com.alvero.probes.triggers;

import com.alvero.annotations.NotNull;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.probes.triggers.actions.ActionTypeFactoryYjpUi;

public class TriggerListenerTypeFactoryYjpUi extends TriggerListenerTypeFactory<Action> {
  public TriggerListenerTypeFactoryYjpUi(@NotNull ActionTypeFactoryYjpUi actionTypeFactoryYjpUi) {
    super(actionTypeFactoryYjpUi);
    // Runs after super has stored the action factory, so deserialize can be used as soon as
    // construction ends.
    init();
  }

  @Override
  protected void registerMethodListener() {
    registerListener(MethodListener.class);
  }

  /**
   * Left empty, so the process memory listener class never enters getListeners here.
   */
  @Override
  protected void registerProcessMemoryUsageListener() {
  }

  @Override
  protected void registerTimerListener() {
    registerListener(TimerListener.class);
  }

  @Override
  protected void registerCpuUsageListener() {
    registerListener(CpuUsageListener.class);
  }

  @Override
  protected void registerHeapMemoryUsageListener() {
    registerListener(HeapMemoryUsageListener.class);
  }

  @Override
  protected void registerNonHeapMemoryUsageListener() {
    registerListener(NonHeapMemoryUsageListener.class);
  }

  @Override
  protected void registerJvmStartListener() {
    registerListener(JvmStartListener.class);
  }

  @Override
  protected void registerJvmExitListener() {
    registerListener(JvmExitListener.class);
  }
}
