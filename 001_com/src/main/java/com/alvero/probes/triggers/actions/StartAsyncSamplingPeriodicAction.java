package com.alvero.probes.triggers.actions;

/**
 * Trigger action "StartAsyncSamplingPeriodic": Start async sampling periodic, with the agent's default settings.
 */
public class StartAsyncSamplingPeriodicAction extends Action {
}
