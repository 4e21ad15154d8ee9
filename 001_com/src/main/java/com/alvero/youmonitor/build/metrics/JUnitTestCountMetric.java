/*
 * Count trend for one JUnit test method, built from class, method and annotation.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.trend.CountTrend;

import org.jetbrains.annotations.NotNull;

public final class JUnitTestCountMetric extends CountTrend {
  public JUnitTestCountMetric(@NotNull JUnitMethodCallCountTrend trend) {
    super(trend);
    setFunction(new JUnitTestCountKey(trend.className, trend.methodName, trend.annotation));
    // For example, FooTest and testBar give "FooTest.testBar"; the annotation is left out.
    String testName = trend.className + "." + trend.methodName;
    setName("JUnit Test Count: " + testName);
  }
}
