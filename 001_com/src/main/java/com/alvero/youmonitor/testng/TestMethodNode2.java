/*
 * Node for a plain TestNG test method, with no config type. It reports a pass or fail status and
 * can drop all its children.
 */
package com.alvero.youmonitor.testng;

import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.StatusHolder;
import com.alvero.youmonitor.TestStatus;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public class TestMethodNode2 extends TestMethodNode implements StatusHolder {

  /**
   * Matches only test methods, not configuration methods.
   */
  public static final EventFilter IS_TEST_METHOD = (event) -> event instanceof TestMethodNode2;

  public TestMethodNode2(long startTime, @NotNull String className, @NotNull String methodName) {
    super(startTime, null, className, methodName);
  }

  @Override
  public void reset() {
    // Removes through the iterator, so getChildren() must return a collection that supports
    // removal.
    for (Iterator it = getChildren().iterator(); it.hasNext(); ) {
      it.next();
      it.remove();
    }
  }

  @Override
  @NotNull
  public TestStatus getStatus() {
    // FAILED whenever the inherited attributes field is non-null, otherwise PASSED.
    return attributes != null ? TestStatus.FAILED : TestStatus.PASSED;
  }
}
