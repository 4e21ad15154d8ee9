/*
 * Holds one nullable TimeInterval as the selection plus an enabled flag. It sends each change to
 * the registered listeners as a SelectionEvent carrying the new selection, the old selection and
 * the enabled state. Point versus range is decided by the stored interval itself, so an empty
 * selection is neither.
 */
package com.alvero.ae.aq.timeline;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import static com.alvero.annotations.Preconditions2.requireFalse;

/**
 * Model that stores one-dimensional time selection: either a point ({@link TimeInterval#isPoint()} == true)
 * or an interval ({@link TimeInterval#isRange()} == true).
 *
 */
public final class SelectionModel implements com.alvero.ui.statistics.selection.Selection {
  /**
   * addSelectionListener keeps duplicates out of this list.
   */
  @NotNull
  private final ArrayList<SelectionListener> selectionListeners = new ArrayList<>();
  @Nullable2
  private TimeInterval selection;
  private boolean enabled = false;

  @NotNull
  public List<? extends SelectionListener> getSelectionListeners() {
    // Returns the backing list itself rather than a copy; the wildcard type stops callers from
    // adding listeners through this reference.
    return selectionListeners;
  }

  public void addSelectionListener(@NotNull SelectionListener listener) {
    // Adding a listener that is already registered is rejected by requireFalse.
    requireFalse(selectionListeners.contains(listener));
    selectionListeners.add(listener);
  }

  public void removeSelectionListener(@NotNull SelectionListener listener) {
    // Removing a listener that is not registered is silently ignored.
    selectionListeners.remove(listener);
  }

  public void addListener(@NotNull SelectionListener listener) {
    addSelectionListener(listener);
  }

  public void removeListener(@NotNull SelectionListener listener) {
    removeSelectionListener(listener);
  }

  /**
   * A selection without a range (a point, or none) is drawn as it is; a range gets the
   * draggable end markers (TimelineRuler).
   */
  public boolean isFixed() {
    // True both for an empty selection and for a point.
    return !isRangeSelection();
  }

  public boolean isSelectionEmpty() {
    return selection == null;
  }

  public boolean isPointSelection() {
    return selection != null && selection.isPoint();
  }

  public boolean isRangeSelection() {
    return selection != null && selection.isRange();
  }

  @Nullable2
  public TimeInterval getRange() { return getSelection(); }

  @Nullable2
  public TimeInterval getSelection() {
    return selection;
  }

  public void setSelection(@Nullable2 TimeInterval newSelection) {
    // Objects.equals relies on TimeInterval.equals, which compares start, end and attributes.
    // Equal bounds with different attributes still fire an event; an equal interval fires none.
    if (Objects.equals(selection, newSelection)) return;

    TimeInterval oldSelection = this.selection;
    this.selection = newSelection;
    notifySelectionChanged(newSelection, oldSelection);
  }

  /** Marks a fixed range (a build's span on the trend axis, youmonitor TrendsPanel) as the selection. */
  public void setRange(@NotNull com.alvero.ui.statistics.range.FixedRange range) {
    // Goes through setSelection, so the same equality check and notification apply.
    setSelection(range.getRange());
  }

  public void clearSelection() {
    setSelection((TimeInterval)null);
  }

  @Nullable2
  public TimeInterval getPointSelection() {
    TimeInterval selection = this.selection;
    return selection != null && selection.isPoint() ? selection : null;
  }

  @Nullable2
  public TimeInterval getRangeSelection() {
    TimeInterval selection = this.selection;
    return selection != null && selection.isRange() ? selection : null;
  }

  public void notifySelectionChanged(@Nullable2 TimeInterval newSelection, @Nullable2 TimeInterval oldSelection) {
    for (SelectionListener listener : selectionListeners) {
      // Each listener gets its own event, carrying the enabled flag as it is at that moment.
      listener.onSelectionEvent(new SelectionEvent(this, newSelection, oldSelection, enabled));
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    // Setting the same flag again sends no event.
    if (this.enabled == enabled) return;
    this.enabled = enabled;

    notifyEnabledChanged();
  }

  public void notifyEnabledChanged() {
    for (SelectionListener listener : selectionListeners) {
      // The current selection is sent as both new and old. Events from setSelection never have
      // equal old and new selections, so this pairing marks an enabled change.
      listener.onSelectionEvent(new SelectionEvent(this, selection, selection, enabled));
    }
  }

  /**
   * Immutable snapshot of one change; all fields are fixed at construction.
   */
  public static final class SelectionEvent {
    @NotNull
    private final SelectionModel model;
    @Nullable2
    private final TimeInterval oldSelection;
    @Nullable2
    private final TimeInterval newSelection;
    private final boolean enabled;

    /**
     * The new selection comes before the old one, matching the call in notifySelectionChanged.
     */
    public SelectionEvent(@NotNull SelectionModel model,
                          @Nullable2 TimeInterval newSelection,
                          @Nullable2 TimeInterval oldSelection,
                          boolean enabled) {
      this.model = model;
      this.oldSelection = oldSelection;
      this.newSelection = newSelection;
      this.enabled = enabled;
    }

    @NotNull
    public SelectionModel getModel() {
      return model;
    }

    @Nullable2
    public TimeInterval getNewSelection() {
      return newSelection;
    }

    @Nullable2
    public TimeInterval getOldSelection() {
      return oldSelection;
    }

    public boolean isEnabled() {
      return enabled;
    }
  }

  /**
   * Notified about changes of the {@link SelectionModel}
   */
  public interface SelectionListener {
    /**
     * Called when the time selection or the enabled state is changed
     */
    default void onSelectionEvent(@NotNull SelectionEvent event) {
    }
  }
}
