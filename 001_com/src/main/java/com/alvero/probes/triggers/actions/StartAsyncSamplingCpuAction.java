package com.alvero.probes.triggers.actions;

/**
 * Trigger action "StartAsyncSamplingCpu": Start async sampling cpu, with the agent's default settings.
 */
public class StartAsyncSamplingCpuAction extends Action {
}
