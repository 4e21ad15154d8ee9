package com.alvero.probes.triggers.actions;

/**
 * Trigger action "StartMonitorProfiling": Start monitor profiling, with the agent's default settings.
 */
public class StartMonitorProfilingAction extends Action {
}
