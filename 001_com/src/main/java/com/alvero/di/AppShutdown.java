/*
 * Flushes application state when the app terminates. It stops the periodic auto-save first,
 * waiting for any running pass, then saves every registered savable once more and disposes the
 * core component's resources.
 */
package com.alvero.di;

import org.jetbrains.annotations.NotNull;

public final class AppShutdown implements Terminator {
    @NotNull
    private final AppComponent2 context;

    public AppShutdown(@NotNull AppComponent2 context) {
        if (context == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        this.context = context;
    }

    @Override
    public void flushState() {
        SaveManager saver = this.context.getSaver();
        saver.stopAutoSave();
        saver.saveAll();
        this.context.getCoreComponent().getDisposer().dispose();
    }
}
