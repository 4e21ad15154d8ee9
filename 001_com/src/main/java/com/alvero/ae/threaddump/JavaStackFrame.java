package com.alvero.ae.threaddump;

import com.alvero.allocation.HeapReference;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.snapshot.ProfilingSession;

import java.util.List;

/**
 * A stack frame row under a thread: the call-tree node of the session it belongs to, with its line,
 * the recursive nodes folded into it, the thread and the monitors that thread holds. The setters
 * return this so that calls can be chained.
 */
public final class JavaStackFrame extends StackFrame {
  /**
   * location and frame are fixed at creation; every other field can be changed later through its
   * setter.
   */
  private final @NotNull ProfilingSession location;
  private final int frame;
  private boolean nativeFrame;
  private int lineNumber;
  private @Nullable int[] lockIds;
  private @Nullable ThreadInfo lock;
  private @Nullable List<? extends HeapReference> monitors;

  /**
   * Reached only through of(); native, line, lock ids, lock and monitors start as false, 0 and
   * null until their setters run.
   */
  private JavaStackFrame(@NotNull ProfilingSession location, int frame) {
    this.location = location;
    this.frame = frame;
  }

  public static @NotNull JavaStackFrame of(@NotNull ProfilingSession location, int frame) {
    return new JavaStackFrame(location, frame);
  }

  public @NotNull ProfilingSession getLocation() {
    return location;
  }

  /** The call-tree node of the frame. */
  public int getFrame() {
    return frame;
  }

  public boolean isNative() {
    return nativeFrame;
  }

  public @NotNull JavaStackFrame setNative(boolean nativeFrame) {
    this.nativeFrame = nativeFrame;
    return this;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public @NotNull JavaStackFrame setLineNumber(int lineNumber) {
    this.lineNumber = lineNumber;
    return this;
  }

  /** The call-tree nodes of the recursive calls folded into this row, or null when there are none. */
  public @Nullable int[] getLockIds() {
    return lockIds;
  }

  public @NotNull JavaStackFrame setLockIds(@Nullable int[] lockIds) {
    // The array is kept as passed, not copied, so later changes by the caller show through.
    this.lockIds = lockIds;
    return this;
  }

  /** The thread of the frame. */
  public @Nullable ThreadInfo getLock() {
    return lock;
  }

  public @NotNull JavaStackFrame setLock(@Nullable ThreadInfo lock) {
    this.lock = lock;
    return this;
  }

  public @Nullable List<? extends HeapReference> getMonitors() {
    return monitors;
  }

  public @NotNull JavaStackFrame setMonitors(@Nullable List<? extends HeapReference> monitors) {
    // The list is kept as passed, not copied.
    this.monitors = monitors;
    return this;
  }
}
