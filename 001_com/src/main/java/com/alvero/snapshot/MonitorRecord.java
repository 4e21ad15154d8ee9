/*
 * Immutable record of one monitor wait. It holds the waiter thread and frame, the owner thread,
 * and the monitor's class both as a resolved ClassName and as its raw string index. It also holds
 * the wait time in nanoseconds and a count.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;

public class MonitorRecord {
  public final int waiterThread;
  public final int waiterFrame;
  public final int ownerThread;

  public final @NotNull ClassName monitorClass;
  /**
   * Kept so the record can be written back to the proto with its original index.
   */
  final int className;

  public final long timeNs;
  public final long count;

  public MonitorRecord(int waiterThread, int waiterFrame, int ownerThread, final @NotNull ClassName monitorClass, int className, long timeNs, long count) {
    this.waiterThread = waiterThread;
    this.waiterFrame = waiterFrame;

    this.ownerThread = ownerThread;

    this.monitorClass = monitorClass;
    this.className = className;

    this.timeNs = timeNs;
    this.count = count;
  }
}
