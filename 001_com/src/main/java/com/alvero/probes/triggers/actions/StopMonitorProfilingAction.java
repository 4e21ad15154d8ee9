package com.alvero.probes.triggers.actions;

/**
 * Trigger action "StopMonitorProfiling": Stop monitor profiling, with the agent's default settings.
 */
public class StopMonitorProfilingAction extends Action {
}
