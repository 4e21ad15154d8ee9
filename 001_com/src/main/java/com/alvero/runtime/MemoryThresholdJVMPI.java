/*
 * Runs at most one daemon thread that, once a second, computes used heap as a percentage of Core's
 * maximum memory and, on reaching a nonzero capture threshold, captures memory once and resets the
 * threshold to zero.
 */
package com.alvero.runtime;

public final class MemoryThresholdJVMPI {
  private static Thread ourThread;

  public static synchronized void activate() {
    // The synchronized check means repeated calls start no second thread.
    if (ourThread != null) {
      return;
    }

    ourThread = new Thread(new Runnable() {
      public void run() {
        for (;;) {
          try {
            Thread.sleep(1000);
          }
          catch (InterruptedException e) {
            // ignore, no impact
          }
          final int threshold = Core.getCaptureMemoryThreshold();
          if (threshold == 0) {
            continue;
          }
          final Runtime rt = Runtime.getRuntime();
          final long maxMemoryBytes = Core.getMaxMemory();
          final long heapUsedBytes = rt.totalMemory() - rt.freeMemory();
          // For example, 900 MB used of 1000 MB gives 90, which fires for any threshold of 90 or
          // less.
          if (heapUsedBytes * 100 / maxMemoryBytes >= threshold) {
            Core.captureMemoryOnThreshold();
            Core.setCaptureMemoryThreshold(0);
          }
        }
      }
    }, "YJPAgent-MemoryListener");
    ourThread.setDaemon(true);
    ourThread.start();
  }
}
