/*
 * Exit handler that saves all data and then releases environment resources.
 */
package com.alvero.youmonitor.injection;

import com.alvero.annotations.NotNull;
import com.alvero.injection.AppExitHandler;
import com.alvero.injection.SaveManager;

public final class ShutdownTask implements AppExitHandler {
  @NotNull private final AppComponent context;

  public ShutdownTask(@NotNull AppComponent context) {
    this.context = context;
  }

  @Override public final void shutdown() {
    SaveManager saveManager = context.getStorage();
    // Auto-save stops before the final saveAll, and the disposer runs only after everything is
    // saved.
    saveManager.stopAutoSave();
    saveManager.saveAll();
    context.getEnvironment().getDisposer().dispose();
  }
}
