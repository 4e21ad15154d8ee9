package com.alvero.probes.triggers.actions;

/**
 * Records the method invocation as an event (added on enter, return and exception of a method trigger).
 */
public class RecordMethodInvocationAction extends Action {
}
