package com.alvero.probes.triggers.actions;

/**
 * Trigger action "ForceGc": Force gc, with the agent's default settings.
 */
public class ForceGcAction extends Action {
}
