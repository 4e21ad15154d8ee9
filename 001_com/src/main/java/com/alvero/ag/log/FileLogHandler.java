/*
 * A log handler that appends each record, formatted with its date by LogFormat, to one file.
 */
package com.alvero.ag.log;

import com.alvero.support.FileIo;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Stores logs to file.
 */
@SuppressWarnings("CanBeFinal")
public final class FileLogHandler implements LogHandler {
    @NotNull
    private final File file;

    public FileLogHandler(@NotNull final File file) {this.file = file;}

    @Override
    public void publish(
        @NotNull final Date date,
        @NotNull final LogLevel level,
        @NotNull final String message,
        @Nullable final Throwable throwable) {
        try {
            // An IOException from the append is swallowed, so a log file that cannot be written
            // does not raise an error in the code that logged.
            FileIo.append(file, LogFormat.format(date, level, message, throwable));
        }
        catch (IOException e) {
            // Cannot do anything
        }
    }
}
