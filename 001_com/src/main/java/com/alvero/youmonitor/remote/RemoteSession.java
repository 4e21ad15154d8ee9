/*
 * Holds the state of one remote-import run: the consumer that receives a chosen Repository and,
 * after a successful connect, the source it used and the repositories it listed. connect runs the
 * listing in a BackgroundTask through a SharingClient and keeps the results only if the task was
 * not cancelled. dispatch passes a repository to the consumer later, through
 * EventDispatch.runLater, rather than calling it inline.
 */
package com.alvero.youmonitor.remote;

import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.EventDispatch;
import com.alvero.support.TimerHolder;
import com.alvero.youmonitor.i.remote.RemoteSource;
import com.alvero.youmonitor.i.remote.Repository;
import com.alvero.youmonitor.sharing.model.RepositoryInfo;
import com.alvero.youmonitor.sharing.SharingClient;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.BackgroundTask;

import java.util.ArrayList;
import java.util.function.Consumer;

public class RemoteSession {
  @NotNull
  private final Consumer<Repository> listener;

  @Nullable2
  RepositoryType url;
  @Nullable2
  RemoteSource repository;
  @Nullable2
  RepositoryInfo[] repositories;

  public RemoteSession(@NotNull Consumer<Repository> listener) {
    if (listener == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.listener = listener;
  }

  void dispatch(@NotNull Repository repository) {
    if (repository == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    EventDispatch.runLater(() -> listener.accept(repository));
  }

  @Nullable2
  String connect(@NotNull RemoteSource repository) {
    if (repository == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    TimerHolder<ArrayList<RepositoryInfo>> holder = new TimerHolder<>();
    BackgroundTask task = new BackgroundTask("Connecting to Repository Sharing Service...", 1,
        calc -> {
          calc.setDone(true);

          SharingClient sharingClient = new SharingClient(repository, "");
          Logger2.info(sharingClient.toString());
          // The listed repositories must not be null. The holder carries the list out of the task
          // body so connect can read it afterwards.
          holder.set(Preconditions2.requireNonNull(sharingClient.listRepositories().repositories));
        });

    // -1 means the task was cancelled
    if (task.getResult() == BackgroundTask.CANCELLED) {
      return "CANCELED_BY_USER";
    }

    // These fields are set only after a task that was not cancelled. A cancelled attempt leaves
    // any earlier repository and repositories values as they were.
    repositories = holder.getNonNull().toArray(new RepositoryInfo[0]);
    this.repository = repository;

    // Null means no error, which is what ImportStep.validate passes back to let the step advance.
    return null;
  }
}
