/*
 * Node for a TestNG suite whose name may be a path. When it looks like one, two parts of it are
 * kept and shown in the suite's row instead of the full name.
 */
package com.alvero.youmonitor.testng;

import com.alvero.alloc.TypeNames;
import com.alvero.support.StringUtils;

import org.jetbrains.annotations.NotNull;

public class TestSuiteNode extends TestngNode {

  @NotNull
  public final String suiteName;
  public final boolean isPath;
  @NotNull
  public final String fileDir;
  @NotNull
  public final String fileName;

  public TestSuiteNode(long startTime, @NotNull String suiteName) {
    super(startTime);
    this.suiteName = suiteName;
    // Decided once here; both file fields are empty strings when the name is not path-like.
    isPath = StringUtils.looksLikePath(suiteName);
    if (isPath) {
      // The simple name goes into fileDir and the package part goes into fileName.
      this.fileDir = TypeNames.simpleNameOf(suiteName);
      this.fileName = TypeNames.packageOf(suiteName);
    } else {
      this.fileDir = "";
      this.fileName = "";
    }
  }

  @Override
  @NotNull
  public String describe() {
    return "TestNG suite " + StringUtils.toDisplayText(suiteName);
  }

  @Override
  @NotNull
  public String getDisplayName() {
    // Path names show as fileDir, a space, then fileName; other names show unchanged.
    return "[Suite] " + (isPath ? fileDir + " " + fileName : suiteName);
  }
}
