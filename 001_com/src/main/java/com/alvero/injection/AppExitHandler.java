package com.alvero.injection;

import com.alvero.annotations.NotNull;
import com.alvero.ag.log.Logger2;

public interface AppExitHandler {
    void shutdown();

    /**
     * The listener runs when the process exits, after exit(ExitCode) or any other System.exit.
     */
    default void addListener(@NotNull ExitListener listener) {
        Runtime.getRuntime().addShutdownHook(new Thread(listener::onExit, "exit-listener"));
    }

    /**
     * Shutdown runs before System.exit, so state is saved and the exit code is logged first.
     */
    default void exit(@NotNull ExitCode exitCode) {
        shutdown();
        Logger2.info("App terminated; exitCode=" + exitCode.getCode() + "; " + exitCode.getDescription());
        System.exit(exitCode.getCode());
    }
}
