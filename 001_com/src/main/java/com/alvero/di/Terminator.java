/*
 * Shutdown contract: implementers flush their own state, and the default exit runs that flush
 * first, logs the code with its description, then ends the JVM with that code.
 */
package com.alvero.di;

import com.alvero.injection.ExitCode;
import com.alvero.util2.log.Log;

import org.jetbrains.annotations.NotNull;

public interface Terminator {
    void flushState();

    default void exit(@NotNull ExitCode exitCode) {
        if (exitCode == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        flushState();
        Log.info("App terminated; exitCode=" + exitCode.getCode() + "; " + exitCode.getDescription());
        System.exit(exitCode.getCode());
    }
}
