/*
 * Supplies a template timer trigger, with a five-minute delay, that captures a memory snapshot
 * each time it fires; the enclosing panel's inherited perform adds the created trigger to its
 * list.
 */
package com.alvero.ae.agent;

import com.alvero.probes.triggers.Duration;
import com.alvero.probes.triggers.TimerListener;
import com.alvero.probes.triggers.TriggerListener;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.probes.triggers.actions.CaptureMemorySnapshotAction;

class PeriodicMemorySnapshotTemplateItem extends TriggerEditorPanel.TemplateItem {
    PeriodicMemorySnapshotTemplateItem(TriggerEditorPanel triggerEditorPanel, String caption) {
        // The qualified super call binds this item to the given panel.
        triggerEditorPanel.super(caption);
    }

    @Override
    protected TriggerListener<Action> createTrigger() {
        TimerListener<Action> trigger = new TimerListener<>();
        trigger.myDelay = new Duration(5L, Duration.Unit.MINUTES);
        trigger.myMaxTriggerCount = -1;
        trigger.getActions().add(new CaptureMemorySnapshotAction());
        return trigger;
    }
}
