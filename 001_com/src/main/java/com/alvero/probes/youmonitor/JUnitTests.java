/*
 * Holds helpers shared by the JUnit probes: event-name constants, a per-thread nesting depth, a
 * check for TestCase subclasses, extraction of a JUnit Platform method source, and the common
 * start and end writers. The depth lets only the outermost test run write events. enterTest and
 * exitTest must be called in pairs on the same thread, or the depth drifts and later tests stop
 * being reported.
 */
package com.alvero.probes.youmonitor;

import com.alvero.probes.ProbeReflectionHelper;

public final class JUnitTests {
	public static final String TEST_SUITE = "junitSuite";
	public static final String TEST_BEFORE = "junitBefore";
	public static final String TEST_METHOD = "junitTest";
	public static final String TEST_AFTER = "junitAfter";

	// per-thread depth of nested test runs; only the outermost one produces events
	private static final ThreadLocal<int[]> ourNestedTestCounter = new JUnitTests$1();

	static boolean enterTest() {
		// Post-increment: returns true only when the depth was 0. For example, 0 to 1 gives true
		// and 1 to 2 gives false.
		return ourNestedTestCounter.get()[0]++ == 0;
	}

	static boolean exitTest() {
		// Pre-decrement: returns true only when this call brings the depth back to 0. For example,
		// 2 to 1 gives false and 1 to 0 gives true.
		return --ourNestedTestCounter.get()[0] == 0;
	}

	static boolean isTestCaseClass(final Class c0) {
		try {
			// Classes inside junit.framework itself, TestCase included, are excluded, so only
			// classes outside that package can match.
			if (c0.getName().startsWith("junit.framework.")) return false;
			Class c = c0;
			while (c != null) {
				if ("junit.framework.TestCase".equals(c.getName())) return true;
				c = c.getSuperclass();
			}
		} catch (Throwable err) {
			/* swallow */
		}
		return false;
	}

	static Object getJUnit5TestMethodSource(final Object testDescriptor) {
		final Enum type = (Enum) ProbeReflectionHelper.testDescriptorGetType(testDescriptor);
		// Only descriptors of type TEST qualify; a null type or any other type yields null.
		if (type == null || !type.name().equals("TEST")) return null;
		// Tests whose unique id names the junit-vintage engine are excluded.
		if ("junit-vintage".equals((String) ProbeReflectionHelper.optionalOrElse(ProbeReflectionHelper.uniqueIdGetEngineId(ProbeReflectionHelper.testDescriptorGetUniqueId(testDescriptor)), null))) return null;
		final Object source = ProbeReflectionHelper.optionalOrElse(ProbeReflectionHelper.testDescriptorGetSource(testDescriptor), null);
		// The source's class name must equal MethodSource exactly, so a subclass or any other
		// source type yields null.
		if (!(source != null && source.getClass().getName().equals("org.junit.platform.engine.support.descriptor.MethodSource"))) return null;
		return source;
	}

	static void handleEnter(final String testClass, final String eventName, final String methodName) {
		// Null arguments are rejected before any event is started.
		if (testClass == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		if (eventName == null) throw new IllegalArgumentException("Parameter 2 must not be null");
		if (methodName == null) throw new IllegalArgumentException("Parameter 3 must not be null");
		EventWriter.getInstance().startEvent(eventName).append("class", testClass).append("method", methodName).flush();
	}

	static void handleExit(final String eventName, final Throwable exception) {
		if (eventName == null) throw new IllegalArgumentException("Parameter 1 must not be null");
		EventWriter.getInstance().endEvent(eventName, exception).flush();
	}
}
