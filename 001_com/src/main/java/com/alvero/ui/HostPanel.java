package com.alvero.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

/**
 * A panel that hosts a wizard's card panel; the wizard hands it the listener of its steps each
 * time a step is shown.
 */
public class HostPanel extends JPanel {

  public interface Listener {
  }

  /**
   * Only stored: a later call replaces it, and null clears it.
   */
  private @Nullable Listener listener;

  public HostPanel() {
    super(new BorderLayout());
  }

  public final void setListener(@Nullable Listener listener) {
    this.listener = listener;
  }
}
