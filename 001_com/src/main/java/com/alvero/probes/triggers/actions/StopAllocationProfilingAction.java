package com.alvero.probes.triggers.actions;

/**
 * Trigger action "StopAllocationProfiling": Stop allocation profiling, with the agent's default settings.
 */
public class StopAllocationProfilingAction extends Action {
}
