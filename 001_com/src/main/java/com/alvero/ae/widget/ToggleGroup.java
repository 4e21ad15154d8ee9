/*
 * Keeps at most one of its ToggleButtons selected, like a radio group. Each added button reports
 * changes through a shared forwarder, which routes them into setSelected. That method deselects
 * the old button, selects the new one and then notifies the group's own listeners once.
 */
package com.alvero.ae.widget;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;

import java.util.ArrayList;
import java.util.Objects;

public final class ToggleGroup {
  @NotNull
  private final ArrayList<SelectionListener> selectionListeners = new ArrayList<>(2);
  @NotNull
  private final ArrayList<ToggleButton> buttons = new ArrayList<>();
  @NotNull
  private final SelectionForwarder forwarder = new SelectionForwarder();

  @Nullable
  private ToggleButton selected;

  public ToggleGroup() {
  }

  public int getSelectedIndex() {
    // Returns -1 when nothing is selected.
    return buttons.indexOf(selected);
  }

  @Nullable
  public ToggleButton getSelected() {
    return selected;
  }

  public void setSelected(@Nullable ToggleButton newSelected) {
    ToggleButton oldSelected = selected;
    if (Objects.equals(oldSelected, newSelected)) {
      return;
    }

    if (newSelected != null) {
      if (!buttons.contains(newSelected)) {
        throw new IllegalArgumentException("btn=" + newSelected);
      }
    }

    // The field is updated before the buttons change, so the callbacks they send back through the
    // forwarder find the group already settled and return early.
    selected = newSelected;

    if (oldSelected != null) {
      oldSelected.setSelected(false);
    }
    if (newSelected != null) {
      newSelected.setSelected(true);
    }

    notifySelectionListeners(newSelected);
  }

  @NotNull
  public ArrayList<? extends ToggleButton> getButtons() {
    // Returns the live list, not a copy.
    return buttons;
  }

  public void addButton(@NotNull ToggleButton btn) {
    Preconditions2.requireFalse(buttons.contains(btn));
    buttons.add(btn);
    // A pre-selected button becomes the selection only if none exists yet, and later ones are
    // deselected. The forwarder is attached afterwards, so these adjustments do not re-enter
    // setSelected and notify no listeners.
    if (btn.isSelected()) {
      if (selected == null) {
        selected = btn;
      }
      else {
        btn.setSelected(false);
      }
    }
    btn.addSelectionListener(forwarder);
  }

  private void notifySelectionListeners(@Nullable ToggleButton btn) {
    selectionListeners.forEach(i -> i.selectionChanged(btn));
  }

  public void select(@Nullable ToggleButton button) {
    setSelected(button);
  }

  public void add(@NotNull ToggleButton button) {
    addButton(button);
  }

  public void addListener(@NotNull SelectionListener i) {
    addSelectionListener(i);
  }

  public void addSelectionListener(@NotNull SelectionListener i) {
    Preconditions2.requireFalse(selectionListeners.contains(i));
    selectionListeners.add(i);
  }

  public void removeSelectionListener(@NotNull SelectionListener i) {
    selectionListeners.remove(i);
  }

  private final class SelectionForwarder implements SelectionListener {
    @Override
    public void selectionChanged(@Nullable ToggleButton btn) {
      if (btn != null && btn.isSelected()) {
        setSelected(btn);
      }
      else if (Objects.equals(selected, btn)) {
        // A button deselected on its own while it is the group's selection clears the group
        // selection.
        setSelected(null);
      }
    }
  }
}
