/*
 * Base for sources that hand out a build snapshot and tell registered listeners when it changes;
 * subclasses trigger the calls through notifyListeners.
 */
package com.alvero.youmonitor.index;

import com.alvero.util2.Checks;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ListenableSource {
    @NotNull
    private final ArrayList<Listener> listeners = new ArrayList<>();

    public interface Listener {
        void onChanged();
    }

    @NotNull
    public abstract List<? extends Build> getSnapshot();

    public void addListener(@NotNull Listener listener) {
        // A duplicate reports a bug but is still added, so that listener is then called twice per
        // change.
        if (listeners.contains(listener)) {
            Checks.reportBug();
        }
        listeners.add(listener);
    }

    public void removeListener(@NotNull Listener listener) {
        // Removing an unknown listener reports a bug; only one occurrence is removed.
        if (!listeners.remove(listener)) {
            Checks.reportBug();
        }
    }

    protected final void notifyListeners() {
        // Adding or removing listeners from inside onChanged may make the ArrayList iterator throw
        // ConcurrentModificationException.
        for (Listener listener : listeners) {
            listener.onChanged();
        }
    }
}
