package com.alvero.api.controller.v2;

/**
 * The parameter of {@link Controller#startThreadProfiling}. It has no settings of its own: it is sent
 * as "{}" and the agent profiles threads with its configured settings.
 */
public class ThreadProfilingSettings {
}
