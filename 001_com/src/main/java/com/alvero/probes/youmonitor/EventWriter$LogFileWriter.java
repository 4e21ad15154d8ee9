/*
 * Sends ILogWriter messages, with or without a throwable, to the log file of the CallbackProxy
 * instance.
 */
package com.alvero.probes.youmonitor;

import com.alvero.runtime.CallbackProxy;
import org.jetbrains.annotations.NotNull;

class EventWriter$LogFileWriter implements ILogWriter {
    public void message(final @NotNull String message) {
        CallbackProxy.getInstance().messageToLogFile(message);
    }

    public void message(final @NotNull String message, final @NotNull Throwable throwable) {
        CallbackProxy.getInstance().messageToLogFile(message, throwable);
    }
}
