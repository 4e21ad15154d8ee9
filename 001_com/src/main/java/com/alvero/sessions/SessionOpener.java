package com.alvero.sessions;

import com.alvero.actions.OpenSnapshotAction;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.SessionUtils;
import com.alvero.ui.BackgroundTask;

import java.io.File;

/**
 * Opens the session of an application that was started with a session search ID (for example by
 * an IDE) once its agent shows up, when no registered session matches the ID yet.
 */
public final class SessionOpener {
  private final @NotNull ServiceComponent component;

  public SessionOpener(@NotNull ServiceComponent component) {
    this.component = component;
  }

  /**
   * Returns at once; the wait for the agent runs in the background task, not on the caller's
   * thread.
   */
  public void openSession(@NotNull String sessionSearchId) {
    // Waiting runs in a background task, so the UI stays responsive until the session connects.
    new BackgroundTask("Connecting to Application...", 1, progress -> {
      // The wait has no known length, so the progress shows activity instead of a percentage.
      progress.setIndeterminate(true);
      SessionUtils.waitForSession(component, progress, sessionSearchId);
    });
  }

  /** openSession under the name of the UI control server's connect command. */
  public void connectByName(@NotNull String sessionSearchId) {
    openSession(sessionSearchId);
  }

  /** Opens a snapshot file, as the launcher does for a file named on the command line. */
  public void openFile(@NotNull File file) {
    // The path is resolved against the current working directory now, so a relative name from the
    // command line keeps its meaning.
    OpenSnapshotAction.openSnapshot(component, file.getAbsoluteFile());
  }
}
