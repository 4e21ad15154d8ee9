/*
 * Count trend for one JUnit test class. It takes a JUnitTestCountTrend, installs a
 * JUnitTestCaseKey for its class name and labels the trend with it.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.CountTrend;

import org.jetbrains.annotations.NotNull;

public final class JUnitTestCaseCountMetric extends CountTrend {
  public JUnitTestCaseCountMetric(@NotNull JUnitTestCountTrend trend) {
    super(trend);
    setFunction(new JUnitTestCaseKey(trend.className));
    setName("JUnit Test Case Count: " + trend.className);
  }
}
