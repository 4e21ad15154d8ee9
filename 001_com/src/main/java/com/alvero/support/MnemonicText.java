/*
 * Splits a label such as "Save{S}" into display text and an optional Mnemonic that holds the key
 * code and the index of the marked character. parse is the entry point, and the constructor takes
 * parts that are already split.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.awt.event.KeyEvent;

/**
 * Text with an optional mnemonic, parsed from the form {@code text{m}}
 * where {@code m} is a character contained in the text.
 */
public final class MnemonicText {
  @NotNull
  private final String text;
  @Nullable
  private final Mnemonic mnemonic;

  public MnemonicText(@NotNull String text, @Nullable Mnemonic mnemonic) {
    this.text = text;
    this.mnemonic = mnemonic;
  }

  /**
   * A string that does not end in "}" is kept whole. Otherwise the last "{" splits it: "Save{S}"
   * gives text "Save" with a mnemonic for 'S' at index 0, "Open{}" gives "Open" with none, and two
   * or more braced characters throw.
   */
  @NotNull
  public static MnemonicText parse(@NotNull String textAndMnemonic) {
    if (!textAndMnemonic.endsWith("}")) {
      return new MnemonicText(textAndMnemonic, null);
    }
    int lastIndexOf = textAndMnemonic.lastIndexOf("{");
    if (lastIndexOf < 0) {
      throw new UnexpectedValueException("Cannot parse; textAndMnemonic=" + textAndMnemonic);  
    }
    String text = textAndMnemonic.substring(0, lastIndexOf);
    String mnemonicChars = textAndMnemonic.substring(lastIndexOf + 1, textAndMnemonic.length() - 1);
    int length = mnemonicChars.length();
    if (length == 1) {
      // indexOf takes the first occurrence, so "Reset{e}" puts the mnemonic at index 1.
      int indexOf = text.indexOf(mnemonicChars.charAt(0));
      if (indexOf < 0) {
        throw new UnexpectedValueException("Cannot find mnemonic; textAndMnemonic=" + textAndMnemonic);
      }
      int extendedKeyCodeForChar = KeyEvent.getExtendedKeyCodeForChar(text.charAt(indexOf));
      // When the platform reports mnemonics disabled, the braces are still stripped but no
      // mnemonic is kept.
      Mnemonic mnemonic = Platform.getInstance().isMnemonicDisabled() ? null : new Mnemonic(extendedKeyCodeForChar, indexOf);
      return new MnemonicText(text, mnemonic);
    }
    else if (length == 0) {
      return new MnemonicText(text, null);
    }
    else {
      throw new UnexpectedValueException("Wrong mnemonic; textAndMnemonic=" + textAndMnemonic);
    }
  }

  @NotNull
  public String getText() {
    return text;
  }

  @Nullable
  public Mnemonic getMnemonic() {
    return mnemonic;
  }
}
