/*
 * Supplies a menu template that builds a CPU-usage trigger with a fixed action sequence. The
 * sequence starts sampling, waits for the usage event to end with a capped wait, captures a
 * performance snapshot, stops CPU profiling and then sleeps. The enclosing panel's inherited
 * perform adds the trigger that createTrigger returns to its list.
 */
package com.alvero.ae.agent;

import com.alvero.probes.triggers.CpuUsageListener;
import com.alvero.probes.triggers.Duration;
import com.alvero.probes.triggers.TriggerListener;
import com.alvero.probes.triggers.actions.Action;
import com.alvero.probes.triggers.actions.CapturePerformanceSnapshotAction;
import com.alvero.probes.triggers.actions.SleepAction;
import com.alvero.probes.triggers.actions.StartSamplingAction;
import com.alvero.probes.triggers.actions.StopCpuProfilingAction;
import com.alvero.probes.triggers.actions.WaitForEventToFinishAction;

class CpuSamplingTemplateItem extends TriggerEditorPanel.TemplateItem {
    CpuSamplingTemplateItem(TriggerEditorPanel triggerEditorPanel, String caption, String description) {
        // The qualified super call ties this item to the given panel, so perform appends the
        // created trigger to that panel's triggers.
        triggerEditorPanel.super(caption, description);
    }

    /**
     * Builds a new listener on each call, so using the template twice yields two independent
     * triggers.
     */
    @Override
    protected TriggerListener<Action> createTrigger() {
        CpuUsageListener<Action> trigger = new CpuUsageListener<>();
        // Actions are added in run order, so the snapshot is captured after the wait ends and
        // before profiling stops.
        trigger.getActions().add(new StartSamplingAction());
        WaitForEventToFinishAction action2 = new WaitForEventToFinishAction();
        action2.myMaxTimeToWait = new Duration(30L);
        trigger.getActions().add(action2);
        trigger.getActions().add(new CapturePerformanceSnapshotAction());
        trigger.getActions().add(new StopCpuProfilingAction());
        SleepAction a3 = new SleepAction();
        a3.myDuration = new Duration(10L);
        trigger.getActions().add(a3);
        return trigger;
    }
}
