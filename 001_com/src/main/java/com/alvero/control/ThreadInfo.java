package com.alvero.control;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One thread of the agent's deadlock thread dump, in the order the agent writes it: id, name, the lock
 * it waits for (null if none), the id of that lock's owner (-1 if none), its state as a
 * {@link Thread.State} ordinal, whether the JVM found it deadlocked, and its frames.
 */
public final class ThreadInfo {
  public final long id;
  @NotNull public final String name;
  @Nullable public final String lockName;
  public final long lockOwnerId;
  /**
   * Thread.State.values()[state] recovers the state; a value outside the ordinal range would throw
   * there.
   */
  public final int state;
  public final boolean deadlocked;
  /**
   * The array is stored as passed, so later changes by the caller show through this field.
   */
  @NotNull public final StackFrame[] stackFrames;

  public ThreadInfo(long id, @NotNull String name, @Nullable String lockName, long lockOwnerId, int state,
                    boolean deadlocked, @NotNull StackFrame[] stackFrames) {
    this.id = id;
    this.name = name;
    this.lockName = lockName;
    this.lockOwnerId = lockOwnerId;
    this.state = state;
    this.deadlocked = deadlocked;
    this.stackFrames = stackFrames;
  }
}
