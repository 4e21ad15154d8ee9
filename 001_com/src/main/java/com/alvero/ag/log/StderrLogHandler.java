/*
 * A log handler that prints each record, formatted by LogFormat with its timestamp, to standard
 * error in one println; stack traces add lines within that same call.
 */
package com.alvero.ag.log;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.Date;

/**
 * Log handler printing to stderr.
 */
@SuppressWarnings("CanBeFinal")
public final class StderrLogHandler implements LogHandler {
    @Override
    public void publish(
        @NotNull final Date date,
        @NotNull final LogLevel level,
        @NotNull final String message,
        @Nullable final Throwable throwable) {
        System.err.println(LogFormat.format(date, level, message, throwable));
    }
}
