/*
 * Immutable record of one thread's state at a moment in time: its id and name, the lock it relates
 * to, the lock owner's id, a state ordinal, a deadlock flag and its stack frames. The constructor
 * rejects a frame array that contains nulls.
 */
package com.alvero.runtime;

import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

public final class ThreadInfoRes {
  public final long myThreadId;
  public final @NotNull String myThreadName;
  /**
   * May be null, because it has no not-null annotation, unlike the thread name.
   */
  public final String myLockName;
  public final long myLockOwnerId;
  public final int myStateOrdinal;
  public final boolean myIsDeadlocked;
  public final @NotNull StackTraceElementRes[] myStackTraceElements;

  public ThreadInfoRes(final long threadId, final @NotNull String threadName, final String lockName, final long lockOwnerId, final int stateOrdinal, final boolean isDeadlocked, final @NotNull StackTraceElementRes[] stackTraceElements) {
    // Runs before any field is set, so an array with a null element throws
    // IllegalArgumentException and no object is created.
    Asserts.arrayFilled(stackTraceElements);
    this.myThreadId = threadId;
    this.myThreadName = threadName;
    this.myLockName = lockName;
    this.myLockOwnerId = lockOwnerId;
    this.myStateOrdinal = stateOrdinal;
    this.myIsDeadlocked = isDeadlocked;
    // The caller's array is stored without a copy, so later changes to it are visible through this
    // object.
    this.myStackTraceElements = stackTraceElements;
  }

}
