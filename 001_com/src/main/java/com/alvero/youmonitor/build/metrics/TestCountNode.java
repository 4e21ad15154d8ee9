/*
 * Builds a count trend of tests for one JUnit suite class, measured by a TestSuiteItemMetric. It
 * sets a generic title "Test Count in Suite" and a custom title that appends the suite class.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.CountTrend;

import org.jetbrains.annotations.NotNull;

public class TestCountNode extends CountTrend {
	public TestCountNode(@NotNull TestSuiteCountInfo info) {
		super(info);

		setFunction(new TestSuiteItemMetric(info.suiteClass));
		setTitle("Test Count in Suite");
		setCustomTitle("Test Count in Suite: " + info.suiteClass);
	}

}
