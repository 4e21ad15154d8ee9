/*
 * Debounces tree selection and table model changes and reports only when the selection's key
 * actually changes. Both kinds of event restart a 250 ms one-shot timer; when it fires,
 * syncFromSource builds a key from the selected values and calls onSelectionChanged if the key
 * differs from lastKey. Moving away from an empty selection is synced at once, without the delay.
 * Key computation and notification each pass down a chain of overridable methods.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.util.ArrayList;

import javax.swing.Timer;

public abstract class SelectionTracker<T> {
  /**
   * Private sentinel key for an empty selection, compared by identity.
   */
  @NotNull private static final Object NO_SELECTION = new Object();

  @NotNull
  private final ActionGroup<T> source;
  @NotNull
  private Object lastKey;
  @NotNull
  private final Timer timer;

  public SelectionTracker(@NotNull ActionGroup<T> source) {
    this.source = source;

    lastKey = toSelectionKey(source.getSelectedValue());

    timer = new Timer(250, e -> {
      syncFromSource();
    });
    // One-shot, so a burst of events yields a single sync 250 ms after the last one.
    timer.setRepeats(false);

    source.getTree().getSelectionModel().addTreeSelectionListener(e -> {
      if ((lastKey == NO_SELECTION) && (source.getSelectedValue() != null)) {
        // Leaving the empty selection is reported at once
        syncFromSource();
      } else {
        timer.restart();
      }
    });

    source.getModel().addTableModelListener(__ -> {
      timer.restart();
    });
  }

  public final void syncFromSource() {
    // Stopping the timer first means a direct call cancels any pending delayed sync.
    timer.stop();

    ArrayList<? extends T> selectedValues = source.getSelectedValues();

    Object key;
    switch (selectedValues.size()) {
      case 0 -> key = NO_SELECTION;
      case 1 -> key = toSelectionKey(selectedValues.getFirst());
      // Several values become a list of their keys, so two multiple selections match only with
      // equal keys in the same order.
      default -> {
        ArrayList<Object> list = new ArrayList<>(selectedValues.size());
        for (T value : selectedValues) {
          list.add(toSelectionKey(value));
        }
        key = list;
      }
    }
    // An unchanged key sends no notice; a model event that leaves the same single value selected
    // does nothing.
    if (key.equals(lastKey)) {
      return;
    }
    lastKey = key;

    // Only a single selection is passed on; an empty or multiple selection reports null.
    T first = selectedValues.size() == 1 ? selectedValues.getFirst() : null;
    onSelectionChanged(first);
  }

  /**
   * Takes the current selection as the last known one without notifying.
   */
  public final void resetLastKey() {
    // Stores the key without touching the timer, so a pending sync still runs and compares against
    // this key.
    lastKey = toSelectionKey(source.getSelectedValue());
  }

  @NotNull
  private Object toSelectionKey(@Nullable2 T selection) {
    return selection != null ? computeKey(selection) : NO_SELECTION;
  }

  @NotNull
  protected Object computeKey(@NotNull T selection) {
    return eventKey(selection);
  }

  /** The key hook under the name some subclasses override. */
  @NotNull
  protected Object eventKey(@NotNull T selection) {
    return keyOf(selection);
  }

  @NotNull
  protected Object keyOf(@NotNull T selection) {
    return selection;
  }

  /**
   * The selection hook, under the names the subclasses override; the last link throws, so a
   * subclass that overrides none of them fails loudly.
   */
  protected void onSelectionChanged(@Nullable2 T selection) {
    selectionChanged(selection);
  }

  protected void selectionChanged(@Nullable2 T selection) {
    onNodeSelected(selection);
  }

  protected void onNodeSelected(@Nullable2 T selection) {
    onItemSelected(selection);
  }

  protected void onItemSelected(@Nullable2 T selection) {
    throw new UnsupportedOperationException(getClass().getName() + " handles no selection");
  }
}
