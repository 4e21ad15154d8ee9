/*
 * Holds an integer result code, where zero counts as success and any other value does not.
 */
package com.alvero.ae.popup;

public final class ModalResult {
  private final int code;

  public ModalResult(final int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  public boolean isSuccess() {
    return code == 0;
  }
}
