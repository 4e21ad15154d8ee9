package com.alvero.ui.frame;

/**
 * Immutable int result; isZero is true only for 0.
 */
public final class ModalResult {

  private final int result;

  public ModalResult(int result) {
    this.result = result;
  }

  public int getResult() {
    return result;
  }

  public boolean isZero() {
    return result == 0;
  }
}
