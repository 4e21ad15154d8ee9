package com.alvero.probes.triggers.actions;

/**
 * Does nothing; a placeholder action.
 */
public class EmptyAction extends Action {
}
