/*
 * Three logging severities, each paired with a java.util.logging Level: ERROR with SEVERE, MESSAGE
 * with INFO and WARNING with WARNING.
 */
package com.alvero.ag.log;

import com.alvero.annotations.NotNull;

import java.util.logging.Level;

@SuppressWarnings({"unused", "WeakerAccess"})
public enum LogLevel {
    ERROR   (Level.SEVERE),
    MESSAGE (Level.INFO),
    WARNING (Level.WARNING),
    ;

    @NotNull
    private final Level level;

    LogLevel(@NotNull final Level level) {
        this.level = level;
    }

    @NotNull
    public Level getLevel() {return level;}
}
