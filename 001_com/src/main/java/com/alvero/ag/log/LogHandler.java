package com.alvero.ag.log;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.Date;

/**
 * Consumer of log records: prints, saves to file etc.
 */
@FunctionalInterface
public interface LogHandler {
    /**
     * Called synchronously by the logger for each record. Throwable is null when the record has no
     * exception.
     */
    void publish(
            @NotNull Date date,
            @NotNull LogLevel level,
            @NotNull String message,
            @Nullable Throwable throwable);
}
