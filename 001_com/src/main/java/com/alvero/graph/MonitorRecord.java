/*
 * An immutable value for one monitor entry: the waiting thread and frame, the owning thread, a
 * class name value, the time in nanoseconds and a count. MonitorTable reads these from and writes
 * them to protobuf records.
 */
package com.alvero.graph;

public class MonitorRecord {
  public final int waiterThread;
  public final int waiterFrame;
  public final int ownerThread;
  public final int className;

  public final long timeNs;
  public final long count;

  public MonitorRecord(int waiterThread,
                       int waiterFrame,
                       int ownerThread,
                       int className,
                       long timeNs,
                       long count) {
    this.waiterThread = waiterThread;
    this.waiterFrame = waiterFrame;
    this.ownerThread = ownerThread;
    this.className = className;
    this.timeNs = timeNs;
    this.count = count;
  }
}
