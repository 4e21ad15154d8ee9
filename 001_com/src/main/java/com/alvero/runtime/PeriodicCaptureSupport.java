/*
 * Holds a single daemon Timer that calls Core.capturePeriodicSnapshot with the current flags once
 * every period; setup cancels and replaces that timer, or turns capture off, and reports the
 * result with Core.message.
 */
package com.alvero.runtime;

import java.util.Timer;
import java.util.TimerTask;

public final class PeriodicCaptureSupport {
    private static int ourCapturePeriodSec = -1;
    private static long ourSnapshotFlags = 0;
    private static Timer ourTimer;

    public static void setup(final int newCapturePeriodSec, final long newSnapshotFlags) {
        // Unchanged settings return early, so repeated calls do not restart the schedule.
        if (ourCapturePeriodSec == newCapturePeriodSec && ourSnapshotFlags == newSnapshotFlags) {
            return;
        }
        if (ourTimer != null) {
            ourTimer.cancel();
        }
        ourCapturePeriodSec = newCapturePeriodSec;
        ourSnapshotFlags = newSnapshotFlags;
        // -1 means off: the old timer is already cancelled, and the flags are reset to 0.
        if (newCapturePeriodSec == -1) {
            ourSnapshotFlags = 0;
            Core.message("Periodic snapshot capture", "Trigger off");
            return;
        }
        ourTimer = new Timer("YJPAgent-PeriodicSnapshots", true);
        // The first capture comes after one full period, then at a fixed rate; 30 gives 30000 ms.
        // A period of 0, or a negative one other than -1, makes scheduleAtFixedRate throw after
        // the fields are updated.
        long delayMs = newCapturePeriodSec * 1000L;
        ourTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Core.capturePeriodicSnapshot(ourSnapshotFlags);
            }
        }, delayMs, delayMs);
        String snapshotKind;
        // Only the label depends on this order: 0x10 wins over 0x1, so flags 0x11 are reported as
        // HPROF.
        if ((newSnapshotFlags & 0x10) != 0) {
            snapshotKind = "HPROF";
        } else if ((newSnapshotFlags & 0x1) != 0) {
            snapshotKind = "memory";
        } else {
            snapshotKind = "performance";
        }
        Core.message("Periodic snapshot capture",
                "Capture " + snapshotKind + " snapshot every " + newCapturePeriodSec + " seconds");
    }

    public static int getCapturePeriodSec() {
        return ourCapturePeriodSec;
    }

    public static long getSnapshotFlags() {
        return ourSnapshotFlags;
    }
}
