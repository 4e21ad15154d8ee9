/*
 * Supplies a template trigger that captures a memory snapshot when process memory usage passes a
 * threshold of 100; the panel's inherited perform adds the trigger to its list.
 */
package com.alvero.ae.agent;

import com.alvero.probes.triggers.Duration;
import com.alvero.probes.triggers.ProcessMemoryUsageListener;
import com.alvero.probes.triggers.TriggerListener;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.probes.triggers.actions.CaptureMemorySnapshotAction;

class HighMemorySnapshotTemplateItem extends TriggerEditorPanel.TemplateItem {
    HighMemorySnapshotTemplateItem(TriggerEditorPanel triggerEditorPanel, String caption) {
        triggerEditorPanel.super(caption);
    }

    @Override
    protected TriggerListener<Action> createTrigger() {
        ProcessMemoryUsageListener<Action> trigger = new ProcessMemoryUsageListener<>();
        trigger.myUsageThresholdMB = 100;
        // The minimum time to activate is set explicitly to zero rather than left at the
        // listener's default.
        trigger.myMinimumTimeToActivate = Duration.ZERO;
        trigger.getActions().add(new CaptureMemorySnapshotAction());
        return trigger;
    }
}
