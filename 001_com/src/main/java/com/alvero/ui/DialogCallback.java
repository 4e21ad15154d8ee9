package com.alvero.ui;

/**
 * Told the result of a dialog that is shown without blocking: the index of the option chosen, or
 * {@link DialogPanel#RESULT_CANCEL}.
 */
public interface DialogCallback {

  void dialogClosed(int result);
}
