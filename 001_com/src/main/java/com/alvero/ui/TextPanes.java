package com.alvero.ui;

import com.alvero.annotations.NotNull;

import javax.swing.JTextPane;

/** Makes the read-only HTML text panes that agreement pages show long texts in (as HtmlPaneBuilder). */
public final class TextPanes {
  @NotNull
  private static final TextPanes instance = new TextPanes();

  private TextPanes() {
  }

  @NotNull
  public static TextPanes getInstance() {
    return instance;
  }

  @NotNull
  public JTextPane createTextPane() {
    // Builds a new pane on each call; the shared instance holds no state.
    return HtmlPaneBuilder.create().createPane();
  }
}
