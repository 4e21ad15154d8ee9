package com.alvero.util2;

/**
 * A boolean that a lambda or an inner class can set, starting false.
 */
public class BooleanFlag {
  private boolean value;

  public boolean get() {
    return value;
  }

  /**
   * Same as get(); both names read the one field.
   */
  public boolean isSet() { return get(); }

  public void set(boolean value) {
    this.value = value;
  }
}
