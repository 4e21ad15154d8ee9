/*
 * Measures durations of JUnitTest records keyed by each test's className. The base constructor is
 * given JUnitTest.class, and keyOf casts each record to JUnitTest. Any other record type throws
 * ClassCastException.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.trend.DurationFunction;
import com.alvero.youmonitor.junit.JUnitTest;

import org.jetbrains.annotations.NotNull;

public class TestCaseClassMetric extends DurationFunction {
	public TestCaseClassMetric(@NotNull String label) {
		super(JUnitTest.class, label);
	}

	@NotNull
	protected String readClassName(@NotNull JUnitTest test) {
		var suiteClass = test.className;
		return suiteClass;
	}

	@NotNull
	@Override
	protected String keyOf(@NotNull MeasurableRecord record) {
		var result = readClassName((JUnitTest) record);
		return result;
	}
}
