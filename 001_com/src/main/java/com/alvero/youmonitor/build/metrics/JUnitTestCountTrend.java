/*
 * Gson-mapped record holding one test class name under the key "class"; JUnitTestCaseCountMetric
 * reads it.
 */
package com.alvero.youmonitor.build.metrics;

import com.google.gson.annotations.SerializedName;
import com.alvero.youmonitor.trend.JsonRecord;

import org.jetbrains.annotations.NotNull;

public final class JUnitTestCountTrend extends JsonRecord {
  @SerializedName("class") @NotNull public final String className;

  public JUnitTestCountTrend(@NotNull String className) {
    this.className = className;
  }
}
