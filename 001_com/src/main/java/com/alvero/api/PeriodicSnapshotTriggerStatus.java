/*
 * Immutable pair of a period in seconds and a long of snapshot flags, with equals and hashCode
 * over both fields. The package-private constructor means only code in com.alvero.api creates it.
 */
package com.alvero.api;

public final class PeriodicSnapshotTriggerStatus {
  private final int periodSec;
  private final long snapshotFlags;

  PeriodicSnapshotTriggerStatus(int periodSec, long snapshotFlags) {
    this.periodSec = periodSec;
    this.snapshotFlags = snapshotFlags;
  }

  public int getPeriodSec() {
    return periodSec;
  }

  public long getSnapshotFlags() {
    return snapshotFlags;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof PeriodicSnapshotTriggerStatus)) return false;

    final PeriodicSnapshotTriggerStatus that = (PeriodicSnapshotTriggerStatus) o;

    if (periodSec != that.periodSec) return false;
    if (snapshotFlags != that.snapshotFlags) return false;

    return true;
  }

  public int hashCode() {
    int result;
    result = periodSec;
    // The flags are folded to an int by XOR of their high and low halves, then mixed with the
    // period. periodSec 60 and flags 1 give 29*60+1 = 1741.
    result = 29 * result + (int) (snapshotFlags ^ (snapshotFlags >>> 32));
    return result;
  }
}
