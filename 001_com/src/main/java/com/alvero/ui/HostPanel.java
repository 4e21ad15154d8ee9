package com.alvero.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A panel that hosts a wizard's card panel; the wizard hands it the listener of its steps each
 * time a step is shown, and the panel tells the listener at once.
 */
public class HostPanel extends JPanel {

  public interface Listener {
    void stepShown(@NotNull HostPanel host);
  }

  private @Nullable Listener listener;

  public HostPanel() {
    super(new BorderLayout());
  }

  public final @Nullable Listener getListener() {
    return listener;
  }

  public final void setListener(@Nullable Listener listener) {
    this.listener = listener;
    if (listener != null) listener.stepShown(this);
  }
}
