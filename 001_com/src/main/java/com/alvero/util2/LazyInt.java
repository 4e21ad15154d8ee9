/*
 * Caches the result of compute on the first get and returns it after that; reset makes the next
 * get call compute again.
 */
package com.alvero.util2;

public abstract class LazyInt {
  private boolean computed = false;
  private int myValue;

  public final int get() {
    if (!computed) {
      myValue = compute();
      computed = true;
    }
    return myValue;
  }

  public final boolean isComputed() {
    return computed;
  }

  public final void reset() {
    computed = false;
  }

  protected abstract int compute();
}
