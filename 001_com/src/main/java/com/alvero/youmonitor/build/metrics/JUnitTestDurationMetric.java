/*
 * Duration trend for one JUnit test method. It installs a JUnitTestDurationKey from class, method
 * and annotation and names the trend "class.method".
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.DurationTrend;

import org.jetbrains.annotations.NotNull;

public final class JUnitTestDurationMetric extends DurationTrend {
  public JUnitTestDurationMetric(@NotNull JUnitMethodCallDurationTrend trend) {
    super(trend);
    setFunction(new JUnitTestDurationKey(trend.className, trend.methodName, trend.annotation));
    String testName = trend.className + "." + trend.methodName;
    setName("JUnit Test Duration: " + testName);
  }
}
