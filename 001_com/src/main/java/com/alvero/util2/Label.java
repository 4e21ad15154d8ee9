package com.alvero.util2;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.Mnemonic;
import com.alvero.support.MnemonicText;

import javax.swing.Icon;

/**
 * The text of a label or action with its mnemonic and icon. {@link #parse} reads the mnemonic
 * from a trailing "{c}", as in "< Back{B}".
 */
public final class Label {
  private final @NotNull String text;
  private final @Nullable Mnemonic mnemonic;
  private final @Nullable Icon icon;

  public Label(@NotNull String text, @Nullable Icon icon) {
    // A label built this way has no mnemonic; only parse sets one.
    this(text, null, icon);
  }

  private Label(@NotNull String text, @Nullable Mnemonic mnemonic, @Nullable Icon icon) {
    this.text = text;
    this.mnemonic = mnemonic;
    this.icon = icon;
  }

  public static @NotNull Label parse(@NotNull String textAndMnemonic) {
    MnemonicText parsed = MnemonicText.parse(textAndMnemonic);
    // A parsed label never has an icon, and an icon label never has a mnemonic.
    return new Label(parsed.getText(), parsed.getMnemonic(), null);
  }

  public @NotNull String getText() {
    return text;
  }

  public @Nullable Mnemonic getMnemonic() {
    return mnemonic;
  }

  public @Nullable Icon getIcon() {
    return icon;
  }

  @Override
  public String toString() {
    // Only the text, so a Swing list or combo box shows the label without its mnemonic.
    return text;
  }
}
