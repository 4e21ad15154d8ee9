package com.alvero.sessions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.SessionUtils;
import com.alvero.ui.BackgroundTask;

/**
 * Opens the session of an application that was started with a session search ID (for example by
 * an IDE) once its agent shows up, when no registered session matches the ID yet.
 */
public final class SessionOpener {
  private final @NotNull ServiceComponent component;

  public SessionOpener(@NotNull ServiceComponent component) {
    this.component = component;
  }

  public void openSession(@NotNull String sessionSearchId) {
    // Waiting runs in a background task, so the UI stays responsive until the session connects.
    new BackgroundTask("Connecting to Application...", 1, progress -> {
      progress.setIndeterminate(true);
      SessionUtils.waitForSession(component, progress, sessionSearchId);
    });
  }
}
