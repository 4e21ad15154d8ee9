/*
 * Holds a settable frozen flag; checkWritable throws InternalException while it is set, and
 * clearing the flag allows writes again.
 */
package com.alvero.util2;

public final class FreezeGuard {
  private boolean frozen;

  public FreezeGuard() {}

  public boolean isFrozen() {
    return frozen;
  }

  public void setFrozen(final boolean frozen) {
    this.frozen = frozen;
  }

  public void checkWritable() {
    if (frozen) {
      throw new InternalException();
    }
  }
}
