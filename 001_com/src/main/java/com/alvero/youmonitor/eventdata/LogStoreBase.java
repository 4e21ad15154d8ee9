package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.youmonitor.i.remote.Repository;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances are equal when they are the same class and wrap an equal repository.
 */
public abstract class LogStoreBase {
  private final @NotNull Repository info;

  /**
   * Iterated directly by notifyChanged, so adding or removing a listener from inside a callback
   * throws ConcurrentModificationException.
   */
  private final ArrayList<Listener> listeners = new ArrayList<>(2);

  protected LogStoreBase(final @NotNull Repository info) {
    this.info = info;
  }

  public @NotNull Repository getInfo() {
    return info;
  }

  public @NotNull Repository getRepository() {
    return info;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    LogStoreBase that = (LogStoreBase)o;
    return info.equals(that.info);
  }

  @Override
  public int hashCode() {
    return info.hashCode();
  }

  public abstract void load();

  public abstract void reset();

  public void unload() {
  }

  public abstract @NotNull List<LogSource> listLogs();

  /**
   * Add listener to be called on changes.
   * Listener won't be phantom reference if not removed.
   */
  public final void addListener(@NotNull Listener listener) {
    // Registering the same listener twice fails instead of delivering each notification twice.
    Preconditions2.requireFalse(listeners.contains(listener));
    listeners.add(listener);
  }

  /**
   * Remove listener previously added via {@link #addListener(Listener)}.
   * Otherwise exception is thrown.
   */
  public final void removeListener(@NotNull Listener listener) {
    // Throws if the listener was never added or was already removed.
    Preconditions2.requireTrue(listeners.remove(listener));
  }

  /**
   * Notify registered listeners
   * @param added Logs added since last refresh
   * @param removed Logs missing since last refresh
   * @param updated Logs that were reloaded
   */
  protected final void notifyChanged(
      @NotNull List<LogSource> added,
      @NotNull List<LogSource> removed,
      @NotNull List<LogSource> updated
  ) {
    // Listeners run in registration order on the notifying thread.
    for (Listener r : listeners) {
      r.onLogsChanged(added, removed, updated);
    }
  }

  /** Something happening to a log store's {@link LogSource}s. */
  public interface Listener {
    void onLogsChanged(@NotNull List<LogSource> added, @NotNull List<LogSource> removed, @NotNull List<LogSource> updated);
  }
}
