package com.alvero.probes.triggers.actions;

/**
 * Trigger action "StartAllocatedObjectCounting": Start allocated object counting, with the agent's default settings.
 */
public class StartAllocatedObjectCountingAction extends Action {
}
