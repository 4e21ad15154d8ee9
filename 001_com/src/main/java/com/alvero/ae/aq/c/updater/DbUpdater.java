/*
 * Keeps a database refreshed from a live agent session by running updates on a scheduled executor.
 * start launches a fixed-delay loop. requestUpdate cancels that loop, runs one update at once,
 * then restarts the loop after one interval. Each update tries up to three times. The updater
 * stops and releases the session when the process is gone, the agent mismatches, a fatal error
 * occurs or every attempt fails. activeUpdates is changed under the instance lock so that
 * requestUpdate can skip while an update runs.
 */
package com.alvero.ae.aq.c.updater;

import com.alvero.Natives;
import com.alvero.agent.session.AgentSession;
import com.alvero.agent.session.ConnectionState;
import com.alvero.agent.session.AgentMismatchException;
import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.snapshot.Database;
import com.alvero.support.EventDispatch;
import com.alvero.support.SystemProperties;
import com.alvero.support.Utils;
import com.alvero.support.WrappingException;

import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Responsible for updating model from agent. */
public final class DbUpdater {

    /**
     * Milliseconds between update runs: 4000, unless the yk.updateInterval system property sets
     * another value.
     */
    private static final long updateInterval =
            SystemProperties.getLong("yk.updateInterval", 4000);

    private @NotNull final Database target;
    private @NotNull final AgentSession controller;
    /**
     * Count of runUpdate calls in progress, changed only under the instance lock.
     */
    private volatile int activeUpdates;
    private volatile boolean suspended;
    private @NotNull final ScheduledExecutorService executor;
    private @NotNull Future<?> updateTask = Utils.completedFuture();

    public DbUpdater(@NotNull Database target, @NotNull ScheduledExecutorService executor) {
        activeUpdates = 0;
        this.target = target;
        this.controller = target.requireLiveController();
        this.executor = executor;
    }

    public synchronized boolean isSuspended() {
        return suspended;
    }

    public synchronized void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public synchronized void start() {
        Logger2.info("Start DB update loop");
        scheduleUpdates(0);
    }

    private synchronized void scheduleUpdates(long delay) {
        // Before starting updates, give EDT a chance to render
        Runnable task = () -> {
            try {
                EventDispatch.runOnEdtOrNow(Utils.noOpRunnable());
            } catch (Exception e) {
                // ignored
            }
            Utils.sleep(updateInterval / 10);
            if (!isSuspended()) {
                runUpdate();
            }
            // Give EDT a chance to render again
            try {
                EventDispatch.runOnEdtOrNow(Utils.noOpRunnable());
            } catch (Exception e) {
                // ignored
            }
            Utils.sleep(updateInterval / 10);
        };
        // Cancels the earlier loop so that each call leaves one scheduled loop. cancel(false) lets
        // an update that is already running finish.
        cancelScheduled();
        try {
            updateTask = executor.scheduleWithFixedDelay(task, delay, updateInterval, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            Logger2.warn("DB update request rejected");
        }
    }

    private synchronized void cancelScheduled() {
        updateTask.cancel(false);
    }

    public void stop() {
        Logger2.info("Terminate DB update loop");
        updateTask.cancel(false);
        controller.release();
    }

    public synchronized void requestUpdate() {
        // A request that arrives while an update runs is dropped, not queued.
        if (activeUpdates > 0) {
            Logger2.info("DB update request skipped; DB is being updated");
            return;
        }
        cancelScheduled();
        try {
            executor.submit(() -> {
                runUpdate();
                scheduleUpdates(updateInterval);
            });
        } catch (RejectedExecutionException e) {
            Logger2.warn("DB update request rejected");
        }
    }

    private void runUpdate() {
        synchronized (this) {
            activeUpdates++;
        }
        try {
            int maxAttempts = 3;
            for (int attempt = 0; attempt < maxAttempts; attempt++) {
                // Retries wait 3 seconds each, so three attempts include at least 6 seconds of
                // waiting.
                if (attempt > 0) {
                    Utils.sleep(3000);
                }
                if (executor.isShutdown()) {
                    return;
                }
                if (isProcessFinished()) {
                    Logger2.info("Process was finished; controller=" + controller);
                    stop();
                    return;
                }
                try {
                    performUpdate();
                    return;
                } catch (Throwable e) {
                    // Walks the cause chain so that a fatal error wrapped in another exception is
                    // still recognized.
                    for (Throwable ee = e; ee != null; ee = ee.getCause()) {
                        if (ee instanceof VirtualMachineError) {
                            stop();
                            // Rethrowing ends this run. A task scheduled with fixed delay that
                            // throws gets no further runs.
                            throw new WrappingException(ee);
                        }
                        if (ee instanceof UpdateFatalException) {
                            stop();
                            throw new WrappingException(ee);
                        }
                        if (ee instanceof AgentMismatchException) {
                            stop();
                            return;
                        }
                    }
                    // The stack trace is logged only with the last failed attempt.
                    Logger2.error("Update failed; attempt=" + (1 + attempt) + "; controller=" +
                            controller, attempt == maxAttempts - 1 ? e : null);
                }
            }
            // Reached only after every attempt has failed.
            stop();
        } finally {
            synchronized (this) {
                activeUpdates--;
            }
        }
    }

    private void performUpdate() {
        controller.queryDatabase(target);
        // At the end, read agent status.
        controller.refreshStatus();
    }

    private boolean isProcessFinished() {
        ConnectionState state = controller.getConnectionState();
        if (state == ConnectionState.TERMINATED) {
            return true;
        }
        // The pid can only be checked on this machine. When the host does not match, the process
        // is treated as still running.
        if (!controller.isHostMatched()) {
            return false;
        }
        int pid = controller.getAgentInfo().getPid();
        if (Natives.isLivePid(pid)) {
            return false;
        }
        return true;
    }

    private static final class UpdateFatalException extends RuntimeException {
        public UpdateFatalException(Throwable throwable) {
            super(throwable);
        }
    }

}
