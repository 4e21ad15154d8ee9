package com.alvero.api;

/**
 * A simple immutable POJO holding the status of the Periodical Dumper.
 *
 */
public class PeriodicalDumperStatus {

    /** used to transfer the period at which mem snapshots are captured */
    public final long myPeriodSec;
    /**
     * used to transfer the maximum number of mem snapshots that are captured.
     */
    public final int myMaxSnapshotCount;
    /**
     * The number of mem snapshots already captured by the periodical dumper.
     * Can be used to determine whether the #myMaxSnapshotCount limit has already been reached.
     */
    public final int myAlreadyCapturedSnapshotCount;

    /**
     * Stores the three values as given; no range check is made, so a period of -1 or a count of -1
     * passes through unchanged.
     */
    public PeriodicalDumperStatus(long periodSec, int maxSnapshotCount, int alreadyCapturedSnapshotCount) {
        myPeriodSec = periodSec;
        myMaxSnapshotCount = maxSnapshotCount;
        myAlreadyCapturedSnapshotCount = alreadyCapturedSnapshotCount;
    }

    /**
     * Two statuses are equal only when all three fields match; the final return repeats checks
     * already made above, so it is always true when reached.
     */
    public boolean equals(Object o) {
        if (!(o instanceof PeriodicalDumperStatus)) {
            return false;
        }
        PeriodicalDumperStatus status = (PeriodicalDumperStatus) o;
        if (myAlreadyCapturedSnapshotCount != status.myAlreadyCapturedSnapshotCount) {
            return false;
        }
        if (myMaxSnapshotCount != status.myMaxSnapshotCount) {
            return false;
        }
        if (myPeriodSec != status.myPeriodSec) {
            return false;
        }
        return myPeriodSec == status.myPeriodSec && myMaxSnapshotCount == status.myMaxSnapshotCount &&
                myAlreadyCapturedSnapshotCount == status.myAlreadyCapturedSnapshotCount;
    }

    public int hashCode() {
        // Folds the long period into an int by XORing its high and low halves, then combines the
        // fields with multiplier 29, so equal objects give equal hashes.
        return 29 * (29 * (int) (myPeriodSec ^ (myPeriodSec >>> 32)) + myMaxSnapshotCount) + myAlreadyCapturedSnapshotCount;
    }
}
