package com.alvero.util2;

/** The mnemonic of a label: its key code and the index of the marked character in the text. */
public interface MnemonicInfo {
  /** The extended key code of the mnemonic character. */
  int getMnemonicKey();

  /** The index of the marked character in the label text. */
  int getMnemonicIndex();

  /**
   * Returns the extended key code, not a character of the text.
   */
  default int getMnemonicChar() {
    return getMnemonicKey();
  }

  default int getIndex() {
    return getMnemonicIndex();
  }
}
