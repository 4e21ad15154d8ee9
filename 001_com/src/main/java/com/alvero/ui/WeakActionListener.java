package com.alvero.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

/**
 * Forwards action events to a listener that is held only by a weak reference.
 */
public final class WeakActionListener implements ActionListener {
  /**
   * The wrapper does not keep the listener alive. Once it is collected, events are silently
   * dropped.
   */
  private final WeakReference<ActionListener> target;

  public WeakActionListener(ActionListener events) {
    target = new WeakReference<ActionListener>(events);
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    ActionListener theTarget = target.get();
    if (theTarget != null) {
      theTarget.actionPerformed(event);
    }
  }
}
