/*
 * Wraps an integer modal result; every boolean query, including the five alias methods, simply
 * reports whether that result equals zero, so they always agree.
 */
package com.alvero.ui.frame;

public final class ModalResult {

  private final int result;

  public ModalResult(int result) {
    this.result = result;
  }

  public int getResult() {
    return result;
  }

  /** True when the dialog was closed with OK (DialogPanel.RESULT_OK = 0). */
  public boolean isConfirmed() { return isZero(); }

  public boolean isAccepted() { return isZero(); }

  public boolean isOk() { return isZero(); }

  public boolean accepted() { return isZero(); }

  public boolean showModal() { return isZero(); }

  public boolean isZero() {
    return result == 0;
  }
}
