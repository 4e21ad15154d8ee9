package com.alvero.probes.triggers.actions;

/**
 * Trigger action "StopTelemetry": Stop telemetry, with the agent's default settings.
 */
public class StopTelemetryAction extends Action {
}
