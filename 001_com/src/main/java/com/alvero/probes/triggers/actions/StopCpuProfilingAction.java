package com.alvero.probes.triggers.actions;

/**
 * Trigger action "StopCpuProfiling": Stop cpu profiling, with the agent's default settings.
 */
public class StopCpuProfilingAction extends Action {
}
