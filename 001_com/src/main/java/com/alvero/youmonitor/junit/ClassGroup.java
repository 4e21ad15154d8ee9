/*
 * Collects the JUnit test events that share one class name into a single aggregate row. Each added
 * test contributes its duration and start time as a sample to the inherited aggregate. The row's
 * report children are a duration section and a count metric, both keyed by the class name.
 */
package com.alvero.youmonitor.junit;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseCountMetric;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseData;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseDurationSection;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseInfo;
import com.alvero.youmonitor.panels.SampleAggregate;
import com.alvero.youmonitor.trends2.ReportItem;

import java.util.ArrayList;
import java.util.List;

public class ClassGroup extends SampleAggregate<JUnitTest> {
  @NotNull
  public final String className;

  public ClassGroup(@NotNull String className) {
    this.className = className;
  }

  public void addEvent(@NotNull JUnitTest event) {
    addSample(event, event.getDuration(), event.getStartTime());
  }

  @Override
  @NotNull
  public String getName() {
    return className;
  }

  @NotNull
  @Override
  public final List<? extends ReportItem> getChildren() {
    // A new list with two new report items is built on every call, so nothing is cached between
    // calls.
    ArrayList<ReportItem> items = new ArrayList<ReportItem>(2);
    items.add(new JUnitTestCaseDurationSection(new JUnitTestCaseInfo(className)));
    items.add(new JUnitTestCaseCountMetric(new JUnitTestCaseData(className)));
    return items;
  }
}
