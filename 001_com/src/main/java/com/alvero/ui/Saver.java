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
 */
public final class Saver {
  private final @NotNull ProfilingSession session;
  private final @Nullable2 ThreadInfo threadInfo;
  private final @Nullable2 PooledMarker marker;

  public Saver(@NotNull ProfilingSession session) {
    this(session, null, null);
  }

  public Saver(@NotNull ProfilingSession session, @Nullable2 ThreadInfo threadInfo, @Nullable2 PooledMarker marker) {
    this.session = session;
    this.threadInfo = threadInfo;
    this.marker = marker;
  }

  public @NotNull ProfilingSession getSession() {
    return session;
  }

  public @Nullable2 ThreadInfo getThreadInfo() {
    return threadInfo;
  }

  public @Nullable2 PooledMarker getMarker() {
    return marker;
  }

  /** Whether the context holds a snapshot with a thread chosen in it. */
  public static boolean hasSaved(@NotNull ActionContext context) {
    return context.has(MenuKeys.SNAPSHOT) && context.has(MenuKeys.reference);
  }

  /** The snapshot of the context narrowed to the thread chosen in it. */
  public static @NotNull Saver fromContext(@NotNull ActionContext context) {
    return new Saver(context.require(MenuKeys.SNAPSHOT), context.get(MenuKeys.reference), null);
  }

  /** As fromContext, or the whole snapshot when no thread is chosen. */
  public static @NotNull Saver of(@NotNull ActionContext context) {
    return hasSaved(context) ? fromContext(context) : new Saver(context.require(MenuKeys.SNAPSHOT));
  }
}
