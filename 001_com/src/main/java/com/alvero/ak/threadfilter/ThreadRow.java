/*
 * Holds one thread's id and protocol state plus three display flags; a row starts visible,
 * unhighlighted and unpinned.
 */
package com.alvero.ak.threadfilter;

import com.alvero.ak.allocation.ThreadState;
import com.alvero.protocol.generated.ThreadStateProto;

import org.jetbrains.annotations.NotNull;

final class ThreadRow {
  private final int threadId;

  @NotNull
  private final ThreadStateProto threadState;

  private boolean visible;
  private boolean highlighted;
  private boolean pinned;

  public ThreadRow(int threadId, @NotNull ThreadStateProto threadState) {
    this.threadId = threadId;
    this.threadState = threadState;
    // Only visible needs setting here; highlighted and pinned keep Java's false default.
    visible = true;
  }

  public int getThreadId() {
    return threadId;
  }

  @NotNull
  public ThreadStateProto getThreadState() {
    return threadState;
  }

  @NotNull
  public ThreadState getState2() {
    // Converts the stored protocol state on every call instead of caching the result.
    ThreadState state = ThreadState.fromStatus(getThreadState().getState());
    return state;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isHighlighted() {
    return highlighted;
  }

  public void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
  }

  public boolean isPinned() {
    return pinned;
  }

  public void setPinned(boolean pinned) {
    this.pinned = pinned;
  }
}
