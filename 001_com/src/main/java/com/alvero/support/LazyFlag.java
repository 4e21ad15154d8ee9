package com.alvero.support;

/**
 * A boolean computed only when it is first asked for. Not thread-safe.
 */
public abstract class LazyFlag {
  private boolean computed;
  private boolean value;

  public final boolean getValue() {
    // A separate flag is needed, since false is a valid computed value.
    if (!computed) {
      value = compute();
      computed = true;
    }
    return value;
  }

  protected abstract boolean compute();
}
