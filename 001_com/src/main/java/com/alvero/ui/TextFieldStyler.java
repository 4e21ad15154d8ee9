package com.alvero.ui;

import com.alvero.annotations.NotNull;

import javax.swing.text.JTextComponent;

/** The common text field setup (TextComponentSupport.install) under the name the file chooser uses for its file name field. */
public final class TextFieldStyler {
  private TextFieldStyler() {}

  public static void apply(@NotNull JTextComponent field) {
    // Installs only the edit menu; select-all on focus is not installed.
    TextComponentSupport.install(field);
  }
}
