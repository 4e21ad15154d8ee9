package com.alvero.ui;

import com.alvero.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Builds a label for message text; text starting with "<html>" is rendered as markup by the label.
 */
public final class LabelBuilder {
  /**
   * Empty until text is called, so build alone gives an empty label.
   */
  @NotNull private String text = "";

  @NotNull
  public static LabelBuilder create() {
    return new LabelBuilder();
  }

  @NotNull
  public LabelBuilder text(@NotNull String text) {
    this.text = text;
    return this;
  }

  @NotNull
  public JComponent build() {
    // A new label on each call, so the builder can be reused.
    return new JLabel(text);
  }
}
