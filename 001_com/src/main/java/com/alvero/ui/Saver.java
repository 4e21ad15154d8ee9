package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.marker.PooledMarker;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;

/**
 * The snapshot a class view is computed from, narrowed to the thread and the marked objects that
 * were chosen in the action context; either may be absent, and then the whole snapshot counts.
 * It is a Binding (with no method), so the class list builders that take a Binding take it.
 */
public final class Saver extends Binding {
  public Saver(@NotNull ProfilingSession session) {
    this(session, null, null);
  }

  public Saver(@NotNull ProfilingSession session, @Nullable2 ThreadInfo threadInfo, @Nullable2 PooledMarker marker) {
    // The third Binding argument is always null here; the thread becomes the element and the
    // marker the mark.
    super(session, threadInfo, null, marker);
  }

  public @NotNull ProfilingSession getSession() {
    return getModel();
  }

  public @Nullable2 ThreadInfo getThreadInfo() {
    return getElement();
  }

  public @Nullable2 PooledMarker getMarker() {
    return getMark();
  }

  /** Whether the context holds a snapshot with a thread chosen in it. */
  public static boolean hasSaved(@NotNull ActionContext context) {
    // Both keys must be present; with only a snapshot, of falls back to the whole snapshot.
    return context.has(MenuKeys.SNAPSHOT) && context.has(MenuKeys.reference);
  }

  /** The snapshot of the context narrowed to the thread chosen in it. */
  public static @NotNull Saver fromContext(@NotNull ActionContext context) {
    // The marker is always null here, so only the chosen thread narrows the snapshot.
    return new Saver(context.require(MenuKeys.SNAPSHOT), context.get(MenuKeys.reference), null);
  }

  /** As fromContext, or the whole snapshot when no thread is chosen. */
  public static @NotNull Saver of(@NotNull ActionContext context) {
    return hasSaved(context) ? fromContext(context) : new Saver(context.require(MenuKeys.SNAPSHOT));
  }
}
