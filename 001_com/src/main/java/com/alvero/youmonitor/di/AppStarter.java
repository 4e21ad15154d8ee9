/*
 * Runs application startup against an AppComponent and hooks the platform About and Quit actions.
 * start installs the exception handler, initialises adapters, starts auto-save and asks for EULA
 * acceptance. It queues the main frame on the event thread, then blocks on the EULA answer. A
 * rejection exits; otherwise the desktop handlers are registered, and the agents and the
 * dispatcher start on the event thread.
 */
package com.alvero.youmonitor.di;

import com.alvero.Main;
import com.alvero.actions.AboutAction;
import com.alvero.injection.ExitCode;
import com.alvero.ExceptionService;
import com.alvero.ui.WebLauncher;
import com.alvero.ui.frame.ColumnSpec;
import com.alvero.util2.log.Log;
import com.alvero.util2.MathUtils;

import com.alvero.youmonitor.setup.AgentLoader;
import com.alvero.ui.SwingUtils;

import java.awt.Desktop;
import java.awt.EventQueue;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

public final class AppStarter {

  @NotNull
  private final AppComponent component;

  public AppStarter(@NotNull AppComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.component = component;
  }

  public void start() {
    Main.initAgentModules();
    ExceptionService.getInstance().setExceptionHandler((thread, throwable) -> SwingUtils.showError(throwable));
    AppComponent $component = component;
    com.alvero.di.AppComponent component = $component.getConfiguration();
    component.getAdapterFactory().initialize();
    component.getSaveManager().startAutoSave();
    ColumnSpec.instance = $component.getManager();
    @SuppressWarnings("unchecked")
    Future<Boolean> eulaFuture = $component.getEulaManager().requestAcceptance();
    WebLauncher.createDesktopEntry($component.getPreferences());
    EventQueue.invokeLater(() -> $component.getManager().getOrCreateFrame().setVisible(true));
    // This blocks the calling thread until the EULA future completes, and the frame is already
    // queued, so the window can appear while the user decides.
    if (!MathUtils.await(eulaFuture)) {
      $component.getProfileStore().exit(ExitCode.EULA_REJECTED);
    }
    registerDesktopHandlers();
    // invokeLater runs tasks in order, so agent installation and the dispatcher start only after
    // the frame has been made visible.
    EventQueue.invokeLater(() -> {
      AgentLoader.installAllAgents();
      $component.getDispatcher().start();
    });
  }

  private void registerDesktopHandlers() {
    if (!Desktop.isDesktopSupported()) {
      return;
    }
    Desktop desktop = Desktop.getDesktop();
    if (desktop.isSupported(Desktop.Action.APP_ABOUT)) {
      Log.info("Supported: " + Desktop.Action.APP_ABOUT);
      desktop.setAboutHandler(event -> new AboutAction(component.getSession()).showAbout());
    }
    if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
      Log.info("Supported: " + Desktop.Action.APP_QUIT_HANDLER);
      desktop.setQuitHandler((event, response) -> {
        // This cancels the platform quit and routes it through the manager's window-closing
        // handling, so quitting follows the same path as closing the frame.
        response.cancelQuit();
        ColumnSpec manager = component.getManager();
        manager.onWindowClosing(manager.getFrame());
      });
    }
  }
}
