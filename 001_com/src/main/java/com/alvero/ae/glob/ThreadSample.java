/*
 * Immutable value for one thread sample: the thread, an int frame, a timestamp, and an optional
 * GlobMatcher that code in this package reads through the stack field, since it has no getter.
 */
package com.alvero.ae.glob;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.ThreadInfo;

public final class ThreadSample {
  @NotNull
  private final ThreadInfo thread;
  private final int frame;
  private final long timestamp;
  @Nullable
  final GlobMatcher stack;

  ThreadSample(@NotNull ThreadInfo thread, int frame, long timestamp, @Nullable GlobMatcher stack) {
    this.thread = thread;
    this.frame = frame;
    this.timestamp = timestamp;
    this.stack = stack;
  }

  @NotNull
  public ThreadInfo getThread() {
    return thread;
  }

  public int getFrame() {
    return frame;
  }

  public long getTimestamp() {
    return timestamp;
  }
}
