package com.alvero.control;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One frame of a thread in the agent's deadlock thread dump.
 */
public final class StackFrame {
  /** The line number a native method's frame carries, as in {@link StackTraceElement}. */
  private static final int NATIVE_LINE = -2;

  @NotNull public final String className;
  @NotNull public final String methodName;
  /**
   * May be null when the frame carries no file name; isNative does not look at it.
   */
  @Nullable public final String myFileName;
  public final int lineNumber;

  public StackFrame(@NotNull String className, @NotNull String methodName, @Nullable String fileName, int lineNumber) {
    this.className = className;
    this.methodName = methodName;
    this.myFileName = fileName;
    this.lineNumber = lineNumber;
  }

  /**
   * Only exactly -2 counts as native; any other negative line number is treated as a normal frame.
   */
  public boolean isNative() {
    return lineNumber == NATIVE_LINE;
  }
}
