/*
 * Mutable holder with chained setters for a profiling session, a view interval, an optional thread
 * and a thread predicate. Every setter returns the same builder, and copy starts a new builder
 * from create() carrying the four current values. Defaults are the default session, an empty
 * interval, no thread and a predicate from Utils.alwaysFalse.
 */
package com.alvero.ae.timeline;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.support.Utils;
import com.alvero.ae.chart.Interval;

import java.util.function.Predicate;

public final class ThreadViewBuilder {

  public static @NotNull ThreadViewBuilder create() {
    return new ThreadViewBuilder();
  }

  @NotNull
  private ProfilingSession snapshot = ProfilingSession.getDefault();
  @NotNull
  private Interval viewRange = Interval.empty();
  @Nullable2
  private ThreadInfo thread;
  @NotNull
  private Predicate<ThreadInfo> threadFilter = Utils.alwaysFalse();

  /**
   * The new builder holds the same object references, so later setters on either builder do not
   * affect the other.
   */
  @NotNull
  public ThreadViewBuilder copy() {
    return create()
        .setThread(thread)
        .setThreadFilter(threadFilter)
        .setSnapshot(snapshot)
        .setViewRange(viewRange);
  }

  @NotNull
  public ProfilingSession getSnapshot() {
    return Preconditions2.checkNotNull(snapshot);
  }

  @NotNull
  public ThreadViewBuilder setSnapshot(@NotNull ProfilingSession snapshot) {
    this.snapshot = snapshot;
    return this;
  }

  /**
   * Same value as getViewRange.
   */
  @NotNull
  public Interval getRange() { return getViewRange(); }

  @NotNull
  public Interval getViewRange() {
    return viewRange;
  }

  @NotNull
  public ThreadViewBuilder setViewRange(@NotNull Interval viewRange) {
    this.viewRange = viewRange;
    return this;
  }

  @Nullable2
  public ThreadInfo getThread() {
    return thread;
  }

  @NotNull
  public ThreadViewBuilder setThread(@Nullable2 ThreadInfo thread) {
    this.thread = thread;
    return this;
  }

  @NotNull
  public Predicate<ThreadInfo> getThreadFilter() {
    return threadFilter;
  }

  @NotNull
  public ThreadViewBuilder setThreadFilter(@NotNull Predicate<ThreadInfo> threadFilter) {
    this.threadFilter = threadFilter;
    return this;
  }

  /**
   * Instances are made only through create().
   */
  private ThreadViewBuilder() {
  }
}
