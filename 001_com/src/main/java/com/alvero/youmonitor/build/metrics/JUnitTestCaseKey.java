/*
 * Event counter for JUnitTest records of one test class. The base receives the JUnitTest class and
 * the class name. extractName returns each record's className through testClassName.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.trend.EventCounter;
import com.alvero.youmonitor.junit.JUnitTest;

import org.jetbrains.annotations.NotNull;

public final class JUnitTestCaseKey extends EventCounter {
  public JUnitTestCaseKey(@NotNull String testCaseName) {
    super(JUnitTest.class, testCaseName);
  }

  @NotNull
  protected String testClassName(@NotNull JUnitTest test) {
    return test.className;
  }

  @NotNull
  @Override
  protected String extractName(@NotNull MeasurableRecord measurable) {
    // The cast throws ClassCastException for any record that is not a JUnitTest.
    return testClassName((JUnitTest) measurable);
  }
}
