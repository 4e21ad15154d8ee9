package com.alvero.probes.triggers.actions;

/**
 * Trigger action "StartTracing": Start tracing, with the agent's default settings.
 */
public class StartTracingAction extends Action {
}
