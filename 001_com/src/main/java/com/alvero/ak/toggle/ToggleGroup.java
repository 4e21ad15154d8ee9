/*
 * Keeps one selected tab among its buttons, or none. Each added button gets the group's
 * SelectionSync listener. Selecting a button directly therefore moves the group's selection to it
 * and deselects the previous one. Group listeners are told once for each change made through
 * setSelected.
 */
package com.alvero.ak.toggle;

import com.alvero.util2.Checks;

import java.util.ArrayList;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ToggleGroup {
  private final @NotNull ArrayList<SelectionListener> listeners = new ArrayList<>(2);
  private final @NotNull ArrayList<TabBuilder> buttons = new ArrayList<>();
  private final @NotNull SelectionSync selectionSync = new SelectionSync();
  private @Nullable TabBuilder selected;

  public int getSelectedIndex() {
    return buttons.indexOf(selected);
  }

  public @Nullable TabBuilder getSelected() {
    return selected;
  }

  public void setSelected(@Nullable TabBuilder button) {
    TabBuilder prev = selected;
    if (Objects.equals(prev, button)) return;

    if (button != null && !buttons.contains(button)) {
      throw new IllegalArgumentException("btn=" + button);
    }

    // The field changes before the buttons are toggled, so the SelectionSync callbacks they fire
    // find the group already updated: prev is no longer the selection, and button already is, so
    // neither recurses.
    selected = button;
    if (prev != null) {
      prev.setSelected(false);
    }
    if (button != null) {
      button.setSelected(true);
    }

    notifyListeners(button);
  }

  /**
   * Returns the live list, not a copy.
   */
  public @NotNull ArrayList<? extends TabBuilder> getButtons() {
    return buttons;
  }

  public void addButton(@NotNull TabBuilder button) {
    if (buttons.contains(button)) {
      throw new IllegalArgumentException("Already in the group; btn=" + button);
    }
    buttons.add(button);
    if (button.isSelected()) {
      // A button added while already selected becomes the selection if the group has none;
      // otherwise it is deselected before the sync listener is attached, so no callback runs.
      // Group listeners are not notified here.
      if (selected == null) {
        selected = button;
      } else {
        button.setSelected(false);
      }
    }

    button.addListener(selectionSync);
  }

  private void notifyListeners(@Nullable TabBuilder button) {
    listeners.forEach(l -> l.selectionChanged(button));
  }

  public void addListener(@NotNull SelectionListener l) {
    if (listeners.contains(l)) {
      Checks.fail();
    }
    listeners.add(l);
  }

  public void removeListener(@NotNull SelectionListener l) {
    listeners.remove(l);
  }

  private final class SelectionSync implements SelectionListener {
    @Override
    public void selectionChanged(@Nullable TabBuilder button) {
      // Mirrors a button's own change into the group: a newly selected button takes over, and a
      // deselected button clears the group only if it was the selected one.
      boolean selected = button != null && button.isSelected();
      if (selected) {
        setSelected(button);
      } else if (Objects.equals(ToggleGroup.this.selected, button)) {
        setSelected(null);
      }
    }
  }
}
