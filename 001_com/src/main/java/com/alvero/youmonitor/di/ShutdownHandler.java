/*
 * Terminator that flushes application state on shutdown. It stops auto-save, saves everything once
 * more, and then disposes resources through the configuration's Disposer, so the save comes before
 * disposal.
 */
package com.alvero.youmonitor.di;

import com.alvero.di.SaveManager;
import com.alvero.di.Terminator;

import org.jetbrains.annotations.NotNull;

public final class ShutdownHandler implements Terminator {

  @NotNull
  private final AppComponent component;

  public ShutdownHandler(@NotNull AppComponent component) {
    if (component == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.component = component;
  }

  @Override
  public final void flushState() {
    AppComponent $component = component;
    SaveManager manager = $component.getLogger();
    manager.stopAutoSave();
    manager.saveAll();
    $component.getConfiguration().getDisposer().dispose();
  }
}
