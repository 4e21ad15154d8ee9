/*
 * JUnit key that measures 1 for each matching JUnitMethod event, so the inherited sumOverTests
 * becomes the number of calls matching class, method and annotation.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.junit.JUnitMethod;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JUnitTestCountKey extends JUnitTestKey {
  public JUnitTestCountKey(@NotNull String className, @NotNull String methodName,
                           @Nullable String annotation) {
    super(className, methodName, annotation);
  }

  @Override
  protected final long measure(@NotNull JUnitMethod event) {
    return 1L;
  }
}
