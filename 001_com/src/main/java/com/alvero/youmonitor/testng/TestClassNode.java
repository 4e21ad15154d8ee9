/*
 * Groups method nodes under one class name and tallies them through addEvent, using each node's
 * start time and duration; the row shows the bare class name.
 */
package com.alvero.youmonitor.testng;

import com.alvero.youmonitor.build.AbstractCounterStats;

import org.jetbrains.annotations.NotNull;

public class TestClassNode extends AbstractCounterStats<TestMethodNode> {

  @NotNull
  public final String className;

  public TestClassNode(@NotNull String className) {
    this.className = className;
  }

  public void addTest(@NotNull TestMethodNode node) {
    addEvent(node, node.getStartTime(), node.getDuration());
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return className;
  }
}
