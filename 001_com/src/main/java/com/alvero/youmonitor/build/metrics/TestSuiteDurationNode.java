/*
 * Builds a duration trend for one JUnit suite class: a TestSuiteClassMetric labelled with the
 * class measures it, and the custom title is "Test Suite Duration: " plus the class.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.DurationTrend;

import org.jetbrains.annotations.NotNull;

public final class TestSuiteDurationNode extends DurationTrend {
	public TestSuiteDurationNode(@NotNull TestSuiteDurationInfo info) {
		super(info);

		setFunction(new TestSuiteClassMetric(info.suiteClass));
		setCustomTitle("Test Suite Duration: " + info.suiteClass);
	}
}
