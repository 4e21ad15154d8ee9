/*
 * Runs a periodic loop on a one-thread executor that refreshes a Database from its agent
 * controller. start schedules the loop at once. Each run first waits for the event thread and
 * sleeps a tenth of the interval, then calls update unless the updater is suspended, then repeats
 * the wait and sleep. requestUpdate cancels the schedule, runs one update right away and then
 * restarts the loop one full interval later. update makes up to three attempts, and it shuts down
 * the executor and disconnects when the process has ended, the agent changed, a VM error occurs or
 * every attempt fails.
 */
package com.alvero.dbupdate;

import com.alvero.Natives;
import com.alvero.control.AgentChangedException;
import com.alvero.control.AgentClient;
import com.alvero.client.ControllerState;
import com.alvero.executor.ScheduledErrorExecutor;
import com.alvero.graph.Database;
import com.alvero.ui.SwingUtils;
import com.alvero.util2.EventDispatch;
import com.alvero.util2.log.Log;
import com.alvero.util2.MathUtils;
import com.alvero.support.SystemProperties;
import com.alvero.errors.WrappedException;

import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbUpdater {
  /**
   * Interval in milliseconds, taken from a system property with 4000 as the default; with 4000,
   * each sleep around an update lasts 400 ms.
   */
  private static final long updateInterval = SystemProperties.getLong("yk.updateInterval", 4000);

  @NotNull private final Database source;
  @NotNull private final AgentClient controller;

  /**
   * Counts updates in progress so requestUpdate can skip while one is running; it changes only
   * under this object's lock.
   */
  private volatile int activeUpdates = 0;
  private volatile boolean suspended;

  @NotNull private final ScheduledErrorExecutor executor;
  @Nullable private Future<?> pendingTask;

  public DbUpdater(@NotNull Database source) {
    this.source = source;
    this.controller = source.requireController();
    executor = new ScheduledErrorExecutor(1);
    executor.setErrorHandler(SwingUtils::showError);
  }

  public synchronized boolean isSuspended() {
    return suspended;
  }

  public synchronized void setSuspended(boolean suspended) {
    this.suspended = suspended;
  }

  public synchronized void start() {
    Log.debug("Start DB update loop");
    scheduleUpdates(0);
  }

  private synchronized void scheduleUpdates(long delay) {
    Runnable task =
        () -> {
          // round-trip through the EDT, then pause before and after the update
          try {
            // Blocks until the event thread has run an empty task, so events already queued there
            // are handled first.
            EventDispatch.runOnEdtSync(MathUtils.emptyTask());
          } catch (Exception e) {
            // ignore
          }
          MathUtils.sleep(updateInterval / 10);
          if (!isSuspended()) update();
          try {
            EventDispatch.runOnEdtSync(MathUtils.emptyTask());
          } catch (Exception e) {
            // ignore
          }
          MathUtils.sleep(updateInterval / 10);
        };
    // Cancelling first keeps at most one periodic task pending.
    cancelScheduled();
    try {
      // With a fixed delay the interval counts from the end of each run, so the two sleeps add to
      // the gap between updates.
      pendingTask =
          executor.scheduleWithFixedDelay(task, delay, updateInterval, TimeUnit.MILLISECONDS);
    } catch (RejectedExecutionException e) {
      Log.warn("DB update request rejected");
    }
  }

  private synchronized void cancelScheduled() {
    if (pendingTask != null) {
      // Passing false lets a run already in progress finish instead of interrupting it.
      pendingTask.cancel(false);
      pendingTask = null;
    }
  }

  /**
   * shutdownNow interrupts a running task and drops queued ones; after it, new submits are
   * rejected and logged.
   */
  public void terminate() {
    Log.debug("Terminate DB update loop");
    executor.shutdownNow();
    controller.disconnect();
  }

  public synchronized void requestUpdate() {
    if (activeUpdates > 0) {
      Log.debug("DB update request skipped; DB is being updated");
      return;
    }
    cancelScheduled();
    try {
      executor.submit(
          () -> {
            update();
            // Rescheduling after the immediate update restores the loop, with its first run a full
            // interval later.
            scheduleUpdates(updateInterval);
          });
    } catch (RejectedExecutionException e) {
      Log.warn("DB update request rejected");
    }
  }

  private void update() {
    synchronized (this) {
      activeUpdates++;
    }
    try {
      int maxRetries = 3;
      for (int i = 0; i < maxRetries; i++) {
        // Waits 3 seconds between attempts, with no wait before the first.
        if (i > 0) MathUtils.sleep(3000);
        // Stops once terminate has shut down the executor, whether from another thread or from an
        // earlier step.
        if (executor.isShutdown()) return;
        if (isTargetFinished()) {
          Log.debug("Process was finished; controller=" + controller);
          terminate();
          return;
        }
        try {
          refreshController();
          return;
        } catch (Throwable e) {
          Throwable cursor = e;
          // Walks the whole cause chain, so a wrapped error is still recognised; for example, an
          // AgentChangedException nested inside another exception still ends the loop without
          // logging.
          while (cursor != null) {
            if (cursor instanceof VirtualMachineError) {
              terminate();
              throw new WrappedException(cursor);
            }
            if (cursor instanceof FatalUpdateException) {
              terminate();
              throw new WrappedException(cursor);
            }
            if (cursor instanceof AgentChangedException) {
              terminate();
              return;
            }
            cursor = cursor.getCause();
          }

          // Only the final attempt logs the stack trace; earlier attempts log just the message.
          Log.error(
              "Update failed; attempt=" + (i + 1) + "; controller=" + controller,
              i == maxRetries - 1 ? e : null);
        }
      }
      // Reached only after all three attempts have failed.
      terminate();
    } finally {
      synchronized (this) {
        activeUpdates--;
      }
    }
  }

  private void refreshController() {
    controller.queryDatabase(source);
    controller.pollStatus();
  }

  private boolean isTargetFinished() {
    if (controller.getState() == ControllerState.TERMINATED) return true;
    // When the host ids differ, the process counts as still running; otherwise a pid that is no
    // longer live means the target has finished.
    if (!controller.isHostIdMatched()) return false;
    return !Natives.isLivePid(controller.getAgentInfo().getPid());
  }

  private static final class FatalUpdateException extends RuntimeException {
    public FatalUpdateException(Throwable cause) {
      super(cause);
    }
  }
}
