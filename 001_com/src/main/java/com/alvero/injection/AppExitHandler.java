package com.alvero.injection;

import com.alvero.annotations.NotNull;
import com.alvero.ag.log.Logger2;

public interface AppExitHandler {
    void shutdown();

    /**
     * Shutdown runs before System.exit, so state is saved and the exit code is logged first.
     */
    default void exit(@NotNull ExitCode exitCode) {
        shutdown();
        Logger2.info("App terminated; exitCode=" + exitCode.getCode() + "; " + exitCode.getDescription());
        System.exit(exitCode.getCode());
    }
}
