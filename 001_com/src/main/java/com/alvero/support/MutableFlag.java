package com.alvero.support;

/**
 * A boolean that a lambda or an inner class can set, starting false.
 */
public final class MutableFlag {
  private boolean value;

  public boolean getValue() {
    return value;
  }

  /**
   * The same value as getValue, under the name some callers use.
   */
  public boolean isSet() { return value; }

  public void setValue(boolean value) {
    this.value = value;
  }
}
