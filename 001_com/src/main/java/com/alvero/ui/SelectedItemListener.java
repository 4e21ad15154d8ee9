/*
 * Adapts ItemListener so that subclasses receive only selection events, through onSelected.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public abstract class SelectedItemListener implements ItemListener {
  protected abstract void onSelected(@NotNull ItemEvent event);

  @Override
  public final void itemStateChanged(@NotNull ItemEvent e) {
    if (e == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Deselection events are dropped. The method is final, so subclasses cannot bypass this check.
    if (e.getStateChange() != ItemEvent.SELECTED) {
      return;
    }
    onSelected(e);
  }
}
