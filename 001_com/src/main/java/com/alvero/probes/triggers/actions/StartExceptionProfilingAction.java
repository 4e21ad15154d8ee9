package com.alvero.probes.triggers.actions;

/**
 * Trigger action "StartExceptionProfiling": Start exception profiling, with the agent's default settings.
 */
public class StartExceptionProfilingAction extends Action {
}
