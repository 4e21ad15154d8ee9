/*
 * Base for sources of LogSource entries bound to one FileRepository handle. Subclasses implement
 * load, unload and readLogs, may override release, and call notifyChanged to pass added, deleted
 * and modified lists to listeners in the order they registered.
 */
package com.alvero.youmonitor.index;

import com.alvero.util2.Checks;
import com.alvero.youmonitor.i.repository.FileRepository;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class LogSource2 {
  @NotNull
  private final FileRepository handle;

  protected LogSource2(@NotNull FileRepository descriptor) {
    listeners = new ArrayList<Listener>(2);
    this.handle = descriptor;
  }

  @NotNull
  public FileRepository getHandle() {
    final FileRepository handle = this.handle;
    if (handle == null) throw new IllegalStateException();
    return handle;
  }

  /**
   * Two sources of different subclasses over the same handle are unequal, since the concrete
   * classes must match.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == this)
      return true;
    if (!(obj instanceof LogSource2) || obj == null || this.getClass() != obj.getClass())
      return false;
    final LogSource2 other = (LogSource2)obj;
    return this.handle.equals(other.handle);
  }

  /**
   * Consistent with equals because equal sources always share the handle.
   */
  @Override
  public int hashCode() {
    return handle.hashCode();
  }

  public abstract void load();
  public abstract void unload();

  public void release() {
  }

  @NotNull
  public abstract List<LogSource> readLogs();

  public interface Listener {
    void onChanged(@NotNull List<LogSource> added, @NotNull List<LogSource> deleted, @NotNull List<LogSource> modified);
  }

  private final ArrayList<Listener> listeners;

  /**
   * Registering the same listener twice hits the assertion.
   */
  public final void addListener(@NotNull Listener listener) {
    if (listeners.contains(listener))
      Checks.assertionFailed();
    listeners.add(listener);
  }

  /**
   * Removing a listener that was never added hits the assertion.
   */
  public final void removeListener(@NotNull Listener listener) {
    if (!listeners.remove(listener))
      Checks.assertionFailed();
  }

  /**
   * The same three lists go to every listener, so a listener that changes them affects those
   * called after it.
   */
  protected final void notifyChanged(@NotNull List<LogSource> added, @NotNull List<LogSource> deleted, @NotNull List<LogSource> modified) {
    for (final Listener listener : listeners) listener.onChanged(added, deleted, modified);
  }
}
