/*
 * Keeps the list of open sessions (Database objects), publishes an event each time one is added or
 * removed, and disposes the sessions still listed when the owning container is disposed. Changes
 * and searches lock on the list itself, and events are emitted after that lock is released. Live
 * sessions are matched by their controllers' agent info and others by file identity; the one-line
 * methods forward under other names.
 */
package com.alvero.sessions;

import com.alvero.ui.FocusCleaner;
import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.agent.session.AgentSession;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.snapshot.Database;
import com.alvero.support.EventDispatch;
import com.alvero.support.FileUtils;
import com.alvero.support.Utils;
import com.alvero.protocol.generated.GetAgentInfoResponse;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class AgentRegistry {
  private final @NotNull ArrayList<Database> sessions;
  private final @NotNull PublishSubject<Database> removedSubject;
  private final @NotNull PublishSubject<Database> addedSubject;
  private final @NotNull ScheduledExecutorService executor;

  public AgentRegistry(@NotNull ScheduledExecutorService executor, @NotNull DisposableContainer container) {
    addedSubject = PublishSubject.create();
    removedSubject = PublishSubject.create();
    this.sessions = new ArrayList<>();
    this.executor = executor;

    // Ties session lifetime to the container: disposing the container disposes every session still
    // listed.
    container.register(this::dispose);
  }

  private void dispose() {
    synchronized (sessions) {
      sessions.forEach(Database::dispose);
    }
  }

  public @NotNull List<? extends Database> getSessions() {
    // Returns the list itself, not a copy, so it reflects later additions and removals.
    return sessions;
  }

  public @NotNull List<? extends Database> getActiveSessions() {
    synchronized (sessions) {
      // A snapshot, taken under the lock, of the sessions whose type is live.
      return sessions.stream().filter(it -> it.getType().isLive()).toList();
    }
  }

  public void addSession(@NotNull Database session) {
    synchronized (sessions) {
      // Adding the same session twice fails here, before the list changes.
      Preconditions2.requireFalse(sessions.contains(session));
      sessions.add(session);
    }
    addedSubject.onNext(session);
  }

  public @NotNull Observable<Database> getAddedEvents() {
    return addedSubject;
  }

  public void removeSession(@NotNull Database session) {
    synchronized (sessions) {
      // The session must be listed; otherwise this fails before anything is disposed or published.
      Preconditions2.requireTrue(sessions.remove(session));
    }

    // Disposal comes before the removed event, so subscribers receive a session that is already
    // disposed.
    session.dispose();
    removedSubject.onNext(session);
    if (sessions.isEmpty()) {
      // Focus cleanup is queued on the event thread only after the last session is removed.
      EventDispatch.runLater(FocusCleaner::scheduleFocusCleanup);
    }

    // Each removal also schedules a forced GC on the executor two seconds later.
    executor.schedule(() -> {
      Utils.forceGc();
    }, 2, TimeUnit.SECONDS);
  }

  // Names of ui/TabPanel2: close a session, and the streams of opened and closed sessions.
  public void close(@NotNull Database session) { removeSession(session); }

  public @NotNull Observable<Database> observeOpened() { return getAddedEvents(); }

  public @NotNull Observable<Database> observeClosed() { return getRemovedEvents(); }

  public @NotNull Observable<Database> getRemovedEvents() {
    return removedSubject;
  }

  public @Nullable2 Database findSession(@NotNull AgentSession controller) {
    GetAgentInfoResponse controllerInfo = controller.getAgentInfo();
    synchronized (sessions) {
      for (int i = 0, size = sessions.size(); i < size; i++) {
        Database session = sessions.get(i);
        AgentSession sessionController = session.getLiveController();
        if (sessionController != null) {
          GetAgentInfoResponse sessionInfo = sessionController.getAgentInfo();
          // A match needs equal guid, pid and host id plus the same connection mode; sessions
          // without a live controller are skipped, and the first match wins.
          if (Objects.equals(controllerInfo.getGuid(), sessionInfo.getGuid()) &&
            controllerInfo.getPid() == sessionInfo.getPid() &&
            Objects.equals(controllerInfo.getHostId(), sessionInfo.getHostId()) &&
            controller.getConnectionMode() == sessionController.getConnectionMode()) {
            return session;
          }
        }
      }
    }

    return null;
  }

  public @Nullable2 Database findSessionByFile(@NotNull File file) {
    synchronized (sessions) {
      for (int i = 0, size = sessions.size(); i < size; i++) {
        Database session = sessions.get(i);
        // Files are compared with FileUtils.isSameFile, not equals, and the first match wins.
        if (FileUtils.isSameFile(file, session.getFile())) {
          return session;
        }
      }
    }

    return null;
  }

  public @Nullable2 Database findOpen(@NotNull File file) {
    return findSessionByFile(file);
  }

  public boolean hasSessionForFile(@NotNull File file) {
    return findSessionByFile(file) != null;
  }
}
