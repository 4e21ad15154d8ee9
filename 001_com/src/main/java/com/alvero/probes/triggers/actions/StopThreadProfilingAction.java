package com.alvero.probes.triggers.actions;

/**
 * Trigger action "StopThreadProfiling": Stop thread profiling, with the agent's default settings.
 */
public class StopThreadProfilingAction extends Action {
}
