package com.alvero.probes.triggers.actions;

/**
 * Trigger action "StartCallCounting": Start call counting, with the agent's default settings.
 */
public class StartCallCountingAction extends Action {
}
