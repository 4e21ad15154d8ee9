package com.alvero.probes;

import org.jetbrains.annotations.NotNull;

/**
 * Similar to {@link CallCounterMks}, but should be
 * used when {@link Counter} is to be measured in milliseconds.
 */
public abstract class CallCounterMs extends CallCounterBase {
  /**
   * Passes true, so keys get the _ms suffix and the type is "call".
   */
  public CallCounterMs(@NotNull String name) {
    super(name, true);
  }
}
