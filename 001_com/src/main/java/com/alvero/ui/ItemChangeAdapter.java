package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Reports each selection change once: a combo box fires a DESELECTED event for the old item and a
 * SELECTED event for the new one, and only the SELECTED event reaches itemChanged.
 */
public abstract class ItemChangeAdapter implements ItemListener {
  @Override
  public final void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      itemChanged(e);
    }
  }

  /**
   * Receives only SELECTED events, so e.getItem() is the newly selected item.
   */
  protected abstract void itemChanged(@NotNull ItemEvent e);
}
