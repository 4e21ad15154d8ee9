package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** A button handler that hands each action on to the given listener. */
public final class ListenerAction implements ActionListener {
  @NotNull
  private final ActionListener listener;

  public ListenerAction(@NotNull ActionListener listener) {
    this.listener = listener;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // The event is passed on as is, so the listener still sees the button as its source.
    listener.actionPerformed(e);
  }
}
