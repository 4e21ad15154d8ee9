/*
 * Measures durations of JUnitSuite records keyed by suite className. The base constructor is given
 * JUnitSuite.class, and keyOf casts each record to JUnitSuite and returns its className. Any other
 * record type throws ClassCastException.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.trend.DurationFunction;
import com.alvero.youmonitor.junit.JUnitSuite;

import org.jetbrains.annotations.NotNull;

public final class TestSuiteClassMetric extends DurationFunction {
	public TestSuiteClassMetric(@NotNull String label) {
		super(JUnitSuite.class, label);
	}

	@NotNull
	protected String readSuiteClass(@NotNull JUnitSuite suite) {
		var suiteClass = suite.className;
		return suiteClass;
	}

	@NotNull
	@Override
	protected String keyOf(@NotNull MeasurableRecord record) {
		var result = readSuiteClass((JUnitSuite) record);
		return result;
	}
}
