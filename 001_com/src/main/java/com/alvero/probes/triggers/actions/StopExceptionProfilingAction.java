package com.alvero.probes.triggers.actions;

/**
 * Trigger action "StopExceptionProfiling": Stop exception profiling, with the agent's default settings.
 */
public class StopExceptionProfilingAction extends Action {
}
