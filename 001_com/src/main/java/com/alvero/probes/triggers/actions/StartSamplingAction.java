package com.alvero.probes.triggers.actions;

/**
 * Trigger action "StartSampling": Start sampling, with the agent's default settings.
 */
public class StartSamplingAction extends Action {
}
