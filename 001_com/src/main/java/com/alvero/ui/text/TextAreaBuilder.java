package com.alvero.ui.text;

import com.alvero.annotations.NotNull;
import com.alvero.ui.SwingUtils2;

import javax.swing.JTextArea;

/**
 * Builds a dialog's multi-line text field: the area of SwingUtils2.createTextArea, whose selected
 * text is copied with NUL characters shown as '.'.
 */
public final class TextAreaBuilder {

  @NotNull
  public JTextArea build() {
    // The builder holds no state, so one instance can serve any number of dialogs.
    return SwingUtils2.createTextArea();
  }
}
