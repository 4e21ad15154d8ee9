/*
 * Trigger template that supplies a process memory usage trigger with a 100 MB threshold, no
 * minimum time before activation, and a single action that captures a memory snapshot.
 */
package com.alvero.ui.capture;

import com.alvero.probes.triggers.Duration;
import com.alvero.probes.triggers.ProcessMemoryUsageListener;
import com.alvero.probes.triggers.TriggerListener;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.probes.triggers.actions.CaptureMemorySnapshotAction;

class MemoryThresholdTrigger extends TriggerEditorPanel.TemplateItem {
  MemoryThresholdTrigger(final TriggerEditorPanel editor, final String name) {
    // The qualified editor.super call is how Java passes the enclosing instance to the constructor
    // of an inner superclass.
    editor.super(name);
  }

  @Override
  protected TriggerListener<Action> createTrigger() {
    final ProcessMemoryUsageListener<Action> result = new ProcessMemoryUsageListener<>();
    result.myUsageThresholdMB = 100;
    result.myMinimumTimeToActivate = Duration.ZERO;
    result.getActions().add(new CaptureMemorySnapshotAction());
    return result;
  }
}
