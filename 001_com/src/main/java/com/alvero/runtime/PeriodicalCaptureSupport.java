package com.alvero.runtime;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class controls the periodical capture of memory snapshots.
 *
 */
public final class PeriodicalCaptureSupport {

    /**
     * The period in seconds with which the snapshots are captured
     */
    private static long ourCapturePeriodSec = -1;
    /**
     * Maximum number of snapshots to capture.
     */
    private static int ourMaxSnapshotCount = -1;
    /**
     * The number of mem snapshots already captured by the periodical dumper
     */
    private static int ourAlreadyCapturedSnapshotCount;
    /**
     * The timer used to implement periodical dumping
     */
    private static Timer ourTimer;

    /**
     * Any running timer is cancelled first, so calling setup again restarts counting from zero
     * with the new period.
     */
    public static void setup(final long capturePeriodSec, final int maxSnapshotCount) {
        if (ourTimer != null) {
            ourTimer.cancel();
        }
        ourCapturePeriodSec = capturePeriodSec;
        ourMaxSnapshotCount = maxSnapshotCount;
        ourAlreadyCapturedSnapshotCount = 0;
        // A period of -1 leaves no timer scheduled; the old one is already cancelled, so this
        // stops periodic capture.
        if (capturePeriodSec == -1) {
            return;
        }
        try {
            ourTimer = new Timer("YJPAgent-PeriodicCapturer", true);
        } catch (Throwable t) {
            // Fall back to an unnamed daemon timer
            ourTimer = new Timer(true);
        }
        // Seconds become milliseconds; a period of 5 gives 5000, used both as the first delay and
        // as the interval.
        final long millis = (long) (capturePeriodSec * 1000);
        // The task cancels itself once the count reaches a positive maximum; otherwise it keeps
        // capturing until setup is called again.
        ourTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                Core.capturePeriodicMemorySnapshot();
                // Incremented on the timer thread without synchronization, after the capture call
                // returns.
                ourAlreadyCapturedSnapshotCount++;
                if (maxSnapshotCount > 0 && ourAlreadyCapturedSnapshotCount >= maxSnapshotCount) {
                    cancel();
                }
            }
        }, millis, millis);
    }

    public static long getCapturePeriodSec() {
        return ourCapturePeriodSec;
    }

    public static int getMaxSnapshotCount() {
        return ourMaxSnapshotCount;
    }

    public static int getAlreadyCapturedSnapshotCount() {
        return ourAlreadyCapturedSnapshotCount;
    }
}
