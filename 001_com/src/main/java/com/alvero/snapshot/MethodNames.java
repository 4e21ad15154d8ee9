package com.alvero.snapshot;

import com.alvero.annotations.Nullable;

/**
 * What a method's name alone tells of it, for loaders whose frames carry no return type of their own.
 */
public final class MethodNames {
  private MethodNames() {
  }

  /**
   * The return type that a special method name implies: constructors and class initializers return
   * {@code void} (as the "own" frame record does); any other name tells nothing, so null.
   * HprofSnapshotLoader:1080 passes this where MethodRecord takes its return type.
   */
  @Nullable
  public static String kindOf(@Nullable String methodName) {
    // The literals are the receivers, so a null name yields null without throwing.
    return "<init>".equals(methodName) || "<clinit>".equals(methodName) ? "void" : null;
  }
}
