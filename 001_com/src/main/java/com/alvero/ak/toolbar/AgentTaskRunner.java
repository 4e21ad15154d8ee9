/*
 * Runs agent work under a progress dialog while a background poller copies the agent's progress
 * into that dialog. runTask schedules the poller, raises the shared progressActive flag, runs the
 * task with the dialog's progress model and this runner, stores the result, and finally clears the
 * flag and shuts the executor down. runBlocking and runInBackground are thin wrappers over
 * runTask.
 */
package com.alvero.ak.toolbar;

import com.alvero.control.AgentClient;
import com.alvero.ssl.error.MessageException;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.ProgressModel;
import com.alvero.ui.ProgressTask;
import com.alvero.util2.FileFilterSelection;
import com.alvero.util2.InternalException;
import com.alvero.util2.concurrent.ThreadFactories;
import com.alvero.util2.log.Log;
import com.alvero.protocol.generated.GetProgressResponse;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs tasks that talk to the profiler agent under a progress dialog, polling the agent for progress.
 */
public final class AgentTaskRunner {

  @NotNull private final AgentClient agent;

  /**
   * A single daemon thread runs the poller. Once shutdown runs at the end of a run, the executor
   * rejects new schedules, so each instance serves one runTask call.
   */
  @NotNull
  private final ScheduledExecutorService executor =
      Executors.newScheduledThreadPool(1, ThreadFactories.DAEMON);

  /**
   * The poller reads this on the executor thread; while it is false, each poll returns before
   * contacting the agent.
   */
  private transient boolean progressActive;

  public AgentTaskRunner(@NotNull AgentClient agent) {
    this.agent = agent;
  }

  public void runInBackground(@NotNull Runnable runnable) {
    runTask((progress, runner) -> {
      runnable.run();
      return null;
    });
  }

  @NotNull
  public <ReturnType> ReturnType runBlocking(@NotNull ProfilerTask<ReturnType> task) {
    final ReturnType value = runTask(task);
    if (value == null) {
      throw new InternalException();
    }

    return value;
  }

  @Nullable
  public <ReturnType> ReturnType runTask(@NotNull ProfilerTask<ReturnType> task) {
    final FileFilterSelection<ReturnType> result = new FileFilterSelection<>();
    runWithDialog(
        progress -> {
          // The first poll comes after 150 ms, then 500 ms after each poll finishes, so a slow
          // getProgress call delays the next poll instead of stacking up.
          executor.scheduleWithFixedDelay(
              new ProgressPoller(progress), 150, 500, TimeUnit.MILLISECONDS);

          try {
            startProgress();
            // The runner passes itself so the task can call stopProgress or startProgress to pause
            // or resume polling.
            final ReturnType value = task.run(progress, this);
            result.set(value);
          } catch (MessageException ignore) {
          } finally {
            // Runs on success, on MessageException and on any other exception, so polling always
            // ends with the task.
            shutdown();
          }
        });

    return result.get();
  }

  private static void runWithDialog(@NotNull ProgressTask task) {
    new ProgressDialog(
        "Communicating with profiler agent...",
        1,
        progress -> {
          progress.setIndeterminate(true);
          task.run(progress);
        });
  }

  public void startProgress() {

    progressActive = true;
  }

  public void stopProgress() {

    progressActive = false;
  }

  private synchronized void shutdown() {
    stopProgress();
    executor.shutdown();
  }

  private final class ProgressPoller implements Runnable {

    @NotNull private final ProgressModel progressHandle;

    public ProgressPoller(@NotNull ProgressModel progressHandle) {
      this.progressHandle = progressHandle;
    }

    @Override
    public void run() {
      // Every Throwable is caught because an exception escaping a periodic task would cancel all
      // its later runs.
      try {
        if (!progressActive) {
          return;
        }

        if (progressHandle.getFlusher().isStopped()) {
          return;
        }

        final GetProgressResponse response = agent.getProgress();
        if (!response.hasMessage()) {
          return;
        }

        progressHandle.setDescription(response.getMessage());

        if (response.hasPercent()) {
          progressHandle.setIndeterminate(false);
          progressHandle.updateProgress(response.getPercent());
        } else {
          progressHandle.setIndeterminate(true);
        }

      } catch (Throwable e) {
        Log.debug("Cannot get progress; " + e.getMessage(), e);
      }
    }
  }
}
