package com.alvero.support;

/**
 * Represents value which is computed only when called first time.
 * Not thread-safe.
 */  
public abstract class LazyInt {
  
  private boolean computed = false;
  private int myValue;
  
  /**
   * computeValue runs once until reset. If it throws, computed stays false and the next get
   * retries.
   */
  public final int get() {
    if (!computed) {
      myValue = computeValue();
      computed = true;
    }
    return myValue;
  }
  
  public final boolean isComputed() {
    return computed;
  }

  /**
   * Keeps the old value. The next get recomputes.
   */
  public final void reset() {
    computed = false;
  }
  
  protected abstract int computeValue();
}
