/*
 * Holds at most one time span as the current selection, plus an active flag, and tells registered
 * listeners when either changes. setSelection fires an event carrying the new and old spans only
 * when they differ by equals. setSelectionActive reports a flag change through refreshListeners,
 * which sends the current selection as both old and new. Each event also carries the active flag
 * as it stands when the event is built.
 */
package com.alvero.ak.al.timeline;

import com.alvero.util2.Checks;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RangeSelection {
    /**
     * Both the method and its body are defaults, so a listener overrides only what it needs.
     */
    public interface SelectionListener {
        default void onSelectionChanged(@NotNull SelectionEvent event) { }
    }

    /**
     * Immutable snapshot handed to each listener; a fresh instance is built per listener.
     */
    public static final class SelectionEvent {
        private final @NotNull RangeSelection source;
        private final @Nullable TimeSpan newSelection;
        private final @Nullable TimeSpan oldSelection;
        private final boolean active;

        public SelectionEvent(
            @NotNull RangeSelection source,
            @Nullable TimeSpan newSelection,
            @Nullable TimeSpan oldSelection,
            boolean active)
        {
            this.source = source;
            this.newSelection = newSelection;
            this.oldSelection = oldSelection;
            this.active = active;
        }

        public @NotNull RangeSelection getSource() {
            final RangeSelection result = source;
            if (result == null) throw new IllegalStateException();
            return result;
        }

        public @Nullable TimeSpan getOldSelection() {
            return oldSelection;
        }

        public @Nullable TimeSpan getNewSelection() {
            return newSelection;
        }

        public boolean isActive() {
            return active;
        }
    }

    private final @NotNull ArrayList<SelectionListener> listeners = new ArrayList<>();

    /**
     * Returns the internal list itself rather than a copy, so changes made through it alter which
     * listeners are notified.
     */
    public @NotNull List<? extends SelectionListener> getListeners() {
        final List<? extends SelectionListener> result = listeners;
        if (result == null) throw new IllegalStateException();
        return result;
    }

    public void addListener(@NotNull SelectionListener listener) {
        // Registering the same listener twice fails, while removeListener below ignores one that
        // was never added.
        if (listeners.contains(listener)) Checks.fail();
        listeners.add(listener);
    }

    public void removeListener(@NotNull SelectionListener listener) {
        listeners.remove(listener);
    }

    private @Nullable TimeSpan selection;

    public boolean isSelectionEmpty() {
        return selection == null;
    }

    public boolean isPoint() {
        return selection != null && selection.isPoint();
    }

    public boolean isRange() {
        return selection != null && selection.isRange();
    }

    public @Nullable TimeSpan getSelection() {
        return selection;
    }

    public void setSelection(@Nullable TimeSpan newSelection) {
        // TimeSpan.equals also compares attached properties, so spans with equal bounds but
        // different properties still count as a change.
        if (Objects.equals(selection, newSelection)) return;
        TimeSpan oldSelection = selection;
        selection = newSelection;
        fireSelectionChanged(newSelection, oldSelection);
    }

    public void clearSelection() {
        setSelection(null);
    }

    public @Nullable TimeSpan getPointSelection() {
        TimeSpan sel = selection;
        return (sel != null && sel.isPoint()) ? sel : null;
    }

    public @Nullable TimeSpan getRangeSelection() {
        TimeSpan sel = selection;
        return (sel != null && sel.isRange()) ? sel : null;
    }

    /**
     * Public, so callers can push an event without changing the stored selection.
     */
    public void fireSelectionChanged(@Nullable TimeSpan newSelection, @Nullable TimeSpan oldSelection) {
        listeners.forEach(l ->
                l.onSelectionChanged(new SelectionEvent(this, newSelection, oldSelection, selectionActive)));
    }

    private boolean selectionActive = false;

    public boolean isSelectionActive() {
        return selectionActive;
    }

    public boolean isActive() {
        return isSelectionActive();
    }

    /**
     * No event is sent when the flag is unchanged.
     */
    public void setSelectionActive(boolean selectionActive) {
        if (this.selectionActive == selectionActive) return;
        this.selectionActive = selectionActive;
        refreshListeners();
    }

    /**
     * Old and new are both the current selection, which lets a listener tell an activity-only
     * change apart from a selection change.
     */
    public void refreshListeners() {
        listeners.forEach(l ->
                l.onSelectionChanged(new SelectionEvent(this, selection, selection, selectionActive)));
    }
}
