package com.alvero.runtime;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An immutable stack frame as the agent sends it: declaring class, method, source file and line.
 */
public final class StackTraceElementRes {
  public final @NotNull String myDeclaringClass;
  public final @NotNull String myMethod;
  /**
   * Null when the frame has no source file.
   */
  public final @Nullable String myFileName;
  /**
   * Kept as the agent sends it, with no range check.
   */
  public final int myLineNumber;

  public StackTraceElementRes(final @NotNull String declaringClass, final @NotNull String method, final @Nullable String fileName, final int lineNumber) {
    this.myDeclaringClass = declaringClass;
    this.myMethod = method;
    this.myFileName = fileName;
    this.myLineNumber = lineNumber;
  }
}
