package com.alvero.probes.triggers.actions;

/**
 * Trigger action "StartThreadProfiling": Start thread profiling, with the agent's default settings.
 */
public class StartThreadProfilingAction extends Action {
}
