/*
 * Keeps a list of listeners and calls each one, in the order they were added, when a subclass
 * calls notifyListeners after its data changes; subclasses also expose their current entries
 * through getEntries.
 */
package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import java.util.ArrayList;
import java.util.List;

public abstract class ChangeNotifier {
  /** List of listeners */
  @NotNull
  private final ArrayList<Listener> listeners = new ArrayList<ChangeNotifier.Listener>();

  @NotNull
  public abstract List<? extends BuildInfo> getEntries();

  public void addListener(@NotNull Listener listener) {
    if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // A listener may be registered only once, so adding the same one again fails this
    // precondition.
    Preconditions2.requireFalse(listeners.contains(listener));
    listeners.add(listener);
  }

  public void removeListener(@NotNull Listener listener) {
    if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // remove returns false for an unknown listener, so removing one that was never added fails.
    Preconditions2.requireTrue(listeners.remove(listener));
  }

  protected final void notifyListeners() {
    for (Listener listener : this.listeners) {
      listener.onChanged();
    }
  }

  public interface Listener {
    /**
     * perform action when data changed
     */
    void onChanged();
  }
}
