/*
 * Runs work against the profiler agent while a progress dialog is shown, polling the agent for
 * progress text and percent in the meantime. callOrNull opens the dialog and schedules a
 * ProgressUpdater on a single-thread executor. It then runs the task with the dialog's indicator
 * and this runner, and finally stops polling and shuts the executor down. The active flag gates
 * every poll; it is shared between the task thread and the polling thread.
 */
package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.websocket.AgentConnection;
import com.alvero.connection.remote.errors.RequestCanceledException;
import com.alvero.protocol.generated.GetProgressResponse;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.ProgressIndicator;
import com.alvero.ui.ProgressTask;
import com.alvero.util.OperationCanceledException;
import com.alvero.util.ResultHolder;
import com.alvero.util2.log.Log;
import com.alvero.util.threads.ThreadFactories;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class AgentTaskRunner {

    @NotNull
    private final AgentConnection connection;
    /**
     * Single-thread scheduler for ProgressUpdater; finish shuts it down, after which it accepts no
     * new schedules.
     */
    @NotNull
    private final ScheduledExecutorService progressExecutor;

    /**
     * Whether progress should be polled from the agent.
     */
    private transient boolean active;

    public AgentTaskRunner(@NotNull final AgentConnection agent) {
        this.progressExecutor =
                Executors.newScheduledThreadPool(1, ThreadFactories.BACKGROUND);
        this.connection = agent;
    }

    public void execute(@NotNull final Runnable task) {
        // The wrapper always returns null, so the outcome is dropped and cancellation is not
        // reported to the caller.
        callOrNull((progress, runner) -> {
            task.run();
            return null;
        });
    }

    @NotNull
    public <ReturnType> ReturnType call(@NotNull final AgentTask<ReturnType> task) {
        final ReturnType result = callOrNull(task);
        // A task that returns null by itself also ends up here and is reported as a cancellation.
        if (result == null) {
            throw new OperationCanceledException(); // null is returned in case of cancellation
        }
        return result;
    }

    /**
     * If the task was canceled, returns null.
     */
    @Nullable
    public <ReturnType> ReturnType callOrNull(@NotNull final AgentTask<ReturnType> task) {
        final ResultHolder<ReturnType> result = new ResultHolder<>();
        runWithProgress(progress -> {
            // First poll after 150 ms, then 500 ms after each poll ends, until finish shuts the
            // executor down.
            progressExecutor.scheduleWithFixedDelay(
                    new ProgressUpdater(progress),
                    150,
                    500,
                    TimeUnit.MILLISECONDS
            );
            try {
                // Polls are skipped until this flag is set; the task receives this runner and may
                // call deactivate or activate to pause or resume polling.
                activate();
                result.set(task.run(progress, this));
            }
            catch (RequestCanceledException cancelation) {
                // no result
            }
            finally {
                // Runs on success, cancellation and any other exception, so polling stops together
                // with the task.
                finish();
            }
        });
        // The holder stays empty after a RequestCanceledException, so the result is null.
        return result.get();
    }

    private static void runWithProgress(@NotNull final ProgressTask task) {
        new ProgressDialog(
                "Communicating with profiler agent...",
                1,
                progress -> {
                    progress.setIndeterminate(true);
                    task.run(progress);
                }
        );
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    private synchronized void finish() {
        deactivate();
        progressExecutor.shutdown();
    }

    private final class ProgressUpdater implements Runnable {

        @NotNull
        private final ProgressIndicator progress;

        public ProgressUpdater(@NotNull final ProgressIndicator progress) {
            this.progress = progress;
        }

        @Override
        public void run() {
            try {
                // Skips the agent call while polling is off or after the user canceled the dialog.
                if (!active || progress.getMonitor().isCanceled()) {
                    return;
                }
                final GetProgressResponse progressStatus = connection.getProgress();
                // Without a message the indicator keeps its previous text and mode.
                if (!progressStatus.hasMessage()) {
                    return;
                }
                progress.setText(progressStatus.getMessage());
                if (progressStatus.hasPercent()) {
                    progress.setIndeterminate(false);
                    progress.setPercent(progressStatus.getPercent());
                }
                else {
                    progress.setIndeterminate(true);
                }
            }
            catch (Throwable t) {
                // Catching everything keeps the fixed-delay schedule alive, because an exception
                // thrown out of run would cancel all later polls.
                Log.error("Cannot get progress; " + t.getMessage(), t);
            }
        }
    }
}
