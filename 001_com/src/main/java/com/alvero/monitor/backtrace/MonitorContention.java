/*
 * Holds one monitor contention: the waiting thread, the owning thread, the monitor's class, the
 * waiting frame, the wait time and the count. Waiter and owner are wrapped in Participant objects,
 * and the role is part of their identity. So one thread forms different group keys when it blocked
 * others, was blocked, or waited on itself. BackTraceTree groups records by the values
 * getParticipant returns.
 */
package com.alvero.monitor.backtrace;

import com.alvero.graph.CallFrame;
import com.alvero.graph.ThreadRecord;
import com.alvero.alloc.ClassName;
import com.alvero.reference.ClassRef;
import com.alvero.util2.MathUtils;
import com.alvero.util2.UnsupportedOsException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MonitorContention {
  @NotNull
  final Participant waiter;
  @NotNull
  private final Participant owner;
  @Nullable
  private final ClassName classRef;
  @NotNull
  final CallFrame frame;
  /**
   * Microseconds, as filled in by MonitorCollector.
   */
  final long waitTime;
  /**
   * The contention count, as filled in by MonitorCollector.
   */
  final long blockTime;

  public MonitorContention(@NotNull ThreadRecord waiter, @NotNull ThreadRecord owner, @Nullable ClassRef classRef, @NotNull CallFrame frame, long waitTime, long blockTime) {
    if (waiter == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (owner == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (frame == null) {
      throw new IllegalArgumentException("Parameter 4 must not be null");
    }

    this.classRef = classRef == null ? null : ClassName.ofName(classRef);
    this.frame = frame;
    this.waitTime = waitTime;
    this.blockTime = blockTime;
    // If a thread contends with itself, both fields point to one WAITING participant, and
    // isSelfBlocked checks for this by reference. Otherwise the waiter is BLOCKED and the owner is
    // BLOCKER.
    if (waiter.equals(owner)) {
      this.waiter = new Participant(waiter, Participant.Role.WAITING);
      this.owner = this.waiter;
    } else {
      this.waiter = new Participant(waiter, Participant.Role.BLOCKED);
      this.owner = new Participant(owner, Participant.Role.BLOCKER);
    }
  }

  public boolean isSelfBlocked() {
    return waiter == owner;
  }

  /**
   * Returns the group key: a Participant for WAITER or OWNER, and a ClassName, possibly null, for
   * CLASS. Any other kind throws UnsupportedOsException.
   */
  public Object getParticipant(MonitorGroup kind) {
    switch (kind) {
      case WAITER:
        return waiter;
      case OWNER:
        return owner;
      case CLASS:
        return classRef;
      default:
        throw new UnsupportedOsException(kind);
    }
  }

  public static final class Participant implements Comparable<Participant> {
    @NotNull
    public final ThreadRecord thread;
    @NotNull
    public final Role role;

    public Participant(@NotNull ThreadRecord thread, @NotNull Role role) {
      if (thread == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      if (role == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }

      this.thread = thread;
      this.role = role;
    }

    /**
     * Orders only through the threads' compareName and ignores the role. So one thread in two
     * roles compares as 0 even though equals returns false.
     */
    public int compareWith(@NotNull Participant other) {
      if (other == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      return thread.compareName(other.thread);
    }

    /**
     * Equal only when both thread and role match, the same two fields that hashCode uses.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof Participant)) return false;

      Participant that = (Participant)o;

      if (role != that.role) return false;
      if (!thread.equals(that.thread)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return MathUtils.hash(thread, role);
    }

    @Override
    public int compareTo(@NotNull Participant other) {
      if (other == null) {
        throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      return compareWith(other);
    }

    public static enum Role {
      BLOCKER, BLOCKED, WAITING
    }
  }
}
