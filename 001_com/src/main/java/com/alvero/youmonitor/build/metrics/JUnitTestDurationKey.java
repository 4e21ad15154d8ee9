/*
 * JUnit key whose measure is each matching JUnitMethod event's getDuration, so sumOverTests totals
 * the durations of matching calls in a build.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.junit.JUnitMethod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JUnitTestDurationKey extends JUnitTestKey {
  public JUnitTestDurationKey(@NotNull String className, @NotNull String methodName,
                              @Nullable String annotation) {
    super(className, methodName, annotation);
  }

  @Override
  protected final long measure(@NotNull JUnitMethod event) {
    return event.getDuration();
  }
}
