package com.alvero.probes;

import org.jetbrains.annotations.NotNull;

/**
 * Similar to {@link CallCounterMs}, but should be
 * used when {@link Counter} is to be measured in microseconds.
 */
public abstract class CallCounterMks extends CallCounterBase {
  /**
   * Passes false, so keys get the _mks suffix and the type is "call_mks".
   */
  public CallCounterMks(@NotNull String name) {
    super(name, false);
  }
}
