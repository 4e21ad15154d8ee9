package com.alvero.ui.capture;

import com.alvero.agent.session.AgentSession;
import com.alvero.errors.BaseException;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.protocol.generated.GetProgressResponse;
import com.alvero.support.AppException;
import com.alvero.support.TimerHolder;
import com.alvero.ag.concurrent.DaemonThreadFactory;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.ProgressJob;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Provides a way to run a background task to send commands to the agent and to show the progress
 * reported by the agent in an associated analysis progress dialog.
 */
public final class AgentCommandRunner {
    public AgentCommandRunner(@NotNull AgentSession session) {
        // A single daemon thread polls for progress and never keeps the JVM alive.
        this.executor = Executors.newScheduledThreadPool(1, DaemonThreadFactory.INSTANCE);
        this.agent = session;
    }

    /**
     * Starts performing {@code action} in the background thread displaying a progress dialog.
     */
    public void runSimple(@NotNull Runnable action) {
        executeWithProgress((progress, runner) -> {
            action.run();
            return null;
        });
    }

    /**
     * Performs {@code task} in the background thread displaying the progress dialog.
     *
     * @throws AppException if the task produced no result
     */
    @NotNull
    public <ReturnType> ReturnType execute(@NotNull ProfilerTask<ReturnType> task) {
        // A null result means the task failed with BaseException or returned null, and both are
        // reported as AppException.
        Object result = executeWithProgress(task);
        if (result == null) {
            throw new AppException();
        }
        return (ReturnType) result;
    }

    /**
     * Performs {@code action} in the background thread displaying the progress dialog.
     */
    @Nullable2
    public <ReturnType> ReturnType executeWithProgress(@NotNull ProfilerTask<ReturnType> action) {
        TimerHolder ref = new TimerHolder();
        // The result is read right after startCommunication returns, so it is non-null only if the
        // background task has finished by then.
        startCommunication(pp -> {
            // Polls agent progress first after 150 ms and then with 500 ms between polls, until
            // the executor is shut down.
            executor.scheduleWithFixedDelay(new ProgressUpdater(pp), 150, 500, TimeUnit.MILLISECONDS);
            try {
                enableProgress();
                ref.set(action.run(pp, this));
            } catch (BaseException e) {
                // no result in this case
            } finally {
                // Shutting down also turns progress off, so the executor can't be reused once any
                // task has finished.
                shutdownExecutor();
            }
        });
        return (ReturnType) ref.get();
    }

    /**
     * Spawns a background task visible as progress dialog and runs commands on the supplied command
     * object.
     */
    private static void startCommunication(@NotNull ProgressJob action) {
        new BackgroundTask(
                "Communicating with profiler agent...",
                1,
                (progress) -> {
                    // The dialog starts indeterminate until the agent reports a percentage.
                    progress.setIndeterminate(true);
                    action.run(progress);
                });
    }

    public void enableProgress() {
        progressActive = true;
    }

    public void disableProgress() {
        progressActive = false;
    }

    private final class ProgressUpdater implements Runnable {
        public ProgressUpdater(@NotNull AnalysisProgress context) {
            this.context = context;
        }

        @Override
        public void run() {
            try {
                // Skips polling when progress is off or the user cancelled, so no agent calls are
                // made.
                if (!progressActive || context.getStatus().isCancelled()) {
                    return;
                }

                GetProgressResponse resp = agent.getProgress();
                // A reply with no message leaves the dialog unchanged, including its percent.
                if (!resp.hasMessage()) {
                    return;
                }

                context.setText(resp.getMessage());

                if (resp.hasPercent()) {
                    context.setIndeterminate(false);
                    context.setPercent(resp.getPercent());
                } else {
                    context.setIndeterminate(true);
                }
            } catch (Throwable ex) {
                Logger2.warn("Cannot get progress; " + ex.getMessage(), ex);
            }
        }

        private final AnalysisProgress context;
    }

    private synchronized void shutdownExecutor() {
        disableProgress();
        executor.shutdown();
    }

    @NotNull private final ScheduledExecutorService executor;
    private transient boolean progressActive;
    @NotNull private final AgentSession agent;
}
