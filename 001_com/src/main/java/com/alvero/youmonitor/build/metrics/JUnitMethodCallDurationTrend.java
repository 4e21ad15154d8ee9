/*
 * Gson-mapped record naming one JUnit test method by class, method and optional annotation.
 * JUnitTestDurationMetric copies all three fields into a JUnitTestDurationKey.
 */
package com.alvero.youmonitor.build.metrics;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.trend.JsonRecord;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JUnitMethodCallDurationTrend extends JsonRecord {
  @SerializedName("class") @NotNull public final String className;
  @SerializedName("method") @NotNull public final String methodName;
  /**
   * Nullable. A null value makes the duration key match only methods that also have no annotation.
   */
  @SerializedName("annotation") @Nullable public final String annotation;

  public JUnitMethodCallDurationTrend(
          @NotNull String className, @NotNull String methodName, @Nullable String annotation) {
    this.className = className;
    this.methodName = methodName;
    this.annotation = annotation;
  }
}
