/*
 * Counts the tests in JUnitSuite records, grouped by suite class. keyOf returns the suite's
 * className, and countOf returns the size of the suite's test list. Both methods cast their record
 * to JUnitSuite, the type given to the base constructor.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.trend.EventCounter;
import com.alvero.youmonitor.junit.JUnitSuite;

import org.jetbrains.annotations.NotNull;

public final class TestSuiteItemMetric extends EventCounter {
	public TestSuiteItemMetric(@NotNull String label) {
		super(JUnitSuite.class, label);
	}

	@NotNull
	protected String readSuiteClass(@NotNull JUnitSuite suite) {
		var suiteClass = suite.className;
		return suiteClass;
	}

	protected int countTests(@NotNull JUnitSuite suite) {
		return suite.getTests().size();
	}

	/**
	 * The value is the number of tests, not a fixed one per record; for example, a suite with 12
	 * tests yields 12 under its class key, and a suite with no tests yields 0.
	 */
	@Override
	protected int countOf(@NotNull MeasurableRecord record) {
		return countTests((JUnitSuite) record);
	}

	@NotNull
	@Override
	protected String keyOf(@NotNull MeasurableRecord record) {
		var result = readSuiteClass((JUnitSuite) record);
		return result;
	}
}
