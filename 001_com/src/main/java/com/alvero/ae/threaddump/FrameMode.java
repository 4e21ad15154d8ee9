/*
 * Two frame kinds, JVM and YK; JVM is the default.
 */
package com.alvero.ae.threaddump;

import com.alvero.annotations.NotNull;

public enum FrameMode {
  JVM,
  YK;

  public static @NotNull FrameMode defaultKind() {
    return JVM;
  }
}
