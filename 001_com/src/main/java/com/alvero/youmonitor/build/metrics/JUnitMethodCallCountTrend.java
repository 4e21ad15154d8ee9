/*
 * Gson-mapped record naming one JUnit test method by class, method and optional annotation.
 * JUnitTestCountMetric copies all three fields into a JUnitTestCountKey.
 */
package com.alvero.youmonitor.build.metrics;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.trend.JsonRecord;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JUnitMethodCallCountTrend extends JsonRecord {
  @SerializedName("class") @NotNull public final String className;
  @SerializedName("method") @NotNull public final String methodName;
  /**
   * May be null. The resulting key then matches only methods whose annotation is also null,
   * because JUnitTestKey compares it with Objects.equals.
   */
  @SerializedName("annotation") @Nullable public final String annotation;

  public JUnitMethodCallCountTrend(
          @NotNull String className, @NotNull String methodName, @Nullable String annotation) {
    this.className = className;
    this.methodName = methodName;
    this.annotation = annotation;
  }
}
