package com.alvero.ui.widget;

import javax.swing.JPanel;

/** An empty, see-through card shown in place of content that is switched off. */
public class PlaceholderPanel extends JPanel {
  public PlaceholderPanel() {
    // See-through, so the parent's background shows where content is off.
    setOpaque(false);
  }
}
