/*
 * Shutdown steps for AppExitHandler.exit: autosave is stopped and awaited first, so the final
 * saveAll is the last save; then the app component's disposer runs.
 */
package com.alvero.injection;

import com.alvero.annotations.NotNull;

public final class ShutdownHandler implements AppExitHandler {
    private final @NotNull ServiceComponent component;

    public ShutdownHandler(@NotNull ServiceComponent component) {
        this.component = component;
    }

    @Override
    public void shutdown() {
        SaveManager saver = component.getSaver();
        saver.stopAutoSave();
        saver.saveAll();
        component.getAppComponent().getDisposer().dispose();
    }
}
