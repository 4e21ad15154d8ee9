/*
 * Node for one TestNG test, described as "TestNG test <name>" and shown as "[Test] <name>", with
 * the name passed through toDisplayText in both.
 */
package com.alvero.youmonitor.testng;

import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;

public class TestNode extends TestngNode {

  @NotNull
  public final String testName;

  public TestNode(long startTime, @NotNull String testName) {
    super(startTime);
    this.testName = testName;
  }

  @Override
  @NotNull
  public String describe() {
    return "TestNG test " + StringUtils.toDisplayText(testName);
  }

  @Override
  @NotNull
  public String getDisplayName() {
    return "[Test] " + StringUtils.toDisplayText(testName);
  }
}
