/*
 * Builds a duration trend for one JUnit test class: a TestCaseClassMetric labelled with the class
 * measures it, and the custom title appends the class name.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.DurationTrend;

import org.jetbrains.annotations.NotNull;

public final class TestCaseDurationNode extends DurationTrend {
	public TestCaseDurationNode(@NotNull TestCaseInfo info) {
		super(info);

		setFunction(new TestCaseClassMetric(info.testClass));
		setCustomTitle("JUnit Test Case Duration: " + info.testClass);
	}
}
