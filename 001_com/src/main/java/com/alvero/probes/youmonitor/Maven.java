/*
 * Holds the Maven event names and the check that the Maven probes run first, which decides whether
 * a listener adapter is an execution event logger.
 */
package com.alvero.probes.youmonitor;

public class Maven {
	public static final String EVENT_MAVEN_SESSION = "mavenSession";
	public static final String EVENT_MAVEN_PROJECT = "mavenProject";
	public static final String EVENT_MAVEN_MOJO = "mavenMojo";
	public static final String EVENT_MAVEN_FORK = "mavenFork";
	public static final String EVENT_MAVEN_FORKED_PROJECT = "mavenForkedProject";

	static boolean isExecutionEventLogger(Object loggerAdapter) {
		if (loggerAdapter == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		// Matches by class-name suffix, so any class whose name ends in ExecutionEventLogger
		// qualifies.
		return loggerAdapter.getClass().getName().endsWith("ExecutionEventLogger");
	}
}
