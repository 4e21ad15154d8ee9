package com.alvero.probes.triggers.actions;

/**
 * Trigger action "StartTelemetry": Start telemetry, with the agent's default settings.
 */
public class StartTelemetryAction extends Action {
}
