/*
 * Starts the desktop build monitor from an AppComponent and wires in platform handlers. start runs
 * the startup steps in a fixed order on the calling thread, shows the main frame on the Swing
 * event thread, and then waits for the license answer. A rejection calls exit with EULA_REJECTED,
 * and only after that check are the About and Quit handlers hooked into java.awt.Desktop.
 */
package com.alvero.youmonitor.injection;

import com.alvero.ProfilerThreadGroup;
import com.alvero.actions.AboutAction;
import com.alvero.annotations.NotNull;
import com.alvero.injection.Bootstrap2;
import com.alvero.injection.ExitCode;
import com.alvero.support.Utils;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.ActionManager;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.popup.MainFrameManager;

import java.awt.Desktop;
import java.awt.EventQueue;

public final class AppLauncher {
  @NotNull private final AppComponent context;

  public AppLauncher(@NotNull AppComponent context) {
    this.context = context;
  }

  /** The build monitor's start: its component, then this launcher (EULA gate, main frame). */
  public static void main(@NotNull String[] args) {
    AppComponent.create().start();
  }

  public void start() {
    Bootstrap2.initialize();
    // Any uncaught exception in the profiler thread group is passed to SwingUtils2.showError.
    ProfilerThreadGroup.getInstance().setUncaughtHandler((thread, e) -> {
      SwingUtils2.showError(e);
    });
    var component = context.getEnvironment();
    component.getRouter().initScale();
    component.getSaver().startAutoSave();
    // The static frame manager receives the app before the frame is made visible below.
    MainFrameManager.instance = context.getApp();
    var licenseTask = context.getEulaManager().requestEula();
    ActionManager.install(context.getPrefStore());
    EventQueue.invokeLater(() -> {
      context.getApp().getFrame().setVisible(true);
    });
    // Blocks until the user has answered the license agreement
    boolean licenseAccepted = (Boolean) Utils.getOrThrow(licenseTask);
    if (!licenseAccepted) {
      context.getHandler().exit(ExitCode.EULA_REJECTED);
    }
    registerDesktopHandlers();
  }

  private void registerDesktopHandlers() {
    if (!Desktop.isDesktopSupported()) {
      return;
    }
    Desktop desktop = Desktop.getDesktop();
    // Each desktop action is checked on its own, so a platform may get the About handler without
    // the Quit handler, or the reverse.
    if (desktop.isSupported(Desktop.Action.APP_ABOUT)) {
      Logger2.info("Supported: " + Desktop.Action.APP_ABOUT);
      desktop.setAboutHandler(e -> {
        new AboutAction(context.getPreferences()).buildContent();
      });
    }
    if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
      Logger2.info("Supported: " + Desktop.Action.APP_QUIT_HANDLER);
      desktop.setQuitHandler((e, response) -> {
        // The system quit is cancelled; the application runs its own exit flow instead
        response.cancelQuit();
        var ui = context.getApp();
        ui.requestExit(ui.getFrame());
      });
    }
  }
}
