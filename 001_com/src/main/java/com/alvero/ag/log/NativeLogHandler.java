/*
 * A log handler that passes each record to Natives.messageToLogFile; it gives LogFormat a null
 * date, so the text has no timestamp.
 */
package com.alvero.ag.log;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.Date;

/**
 * Native log handler.
 */
@SuppressWarnings("CanBeFinal")
public final class NativeLogHandler implements LogHandler {
    @Override
    public void publish(
        @NotNull final Date date,
        @NotNull final LogLevel level,
        @NotNull final String message,
        @Nullable final Throwable throwable) {
        Natives.messageToLogFile(LogFormat.format(null, level, message, throwable));
    }
}
