/*
 * Pairs a database with an optional profiling context, so that callers get the given context when
 * there is one and the database's own state otherwise.
 */
package com.alvero.graph;

import com.alvero.graph.query.QueryEngine;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SnapshotContext {

    private final @NotNull Database database;
    private final @Nullable ProfilingContext profilingContext;

    public SnapshotContext(@NotNull Database database) {
        this(database, null);
    }

    public SnapshotContext(@NotNull Database database, @Nullable ProfilingContext profilingContext) {
        this.database = database;
        this.profilingContext = profilingContext;
    }

    public @NotNull Database getDatabase() {
        return database;
    }

    /**
     * Falls back to database.getState() when built without a context, so getTracker always has a
     * non-null state to read.
     */
    public @NotNull ProfilingContext getState() {
        return profilingContext != null ? profilingContext : database.getState();
    }

    public @NotNull QueryEngine getTracker() {
        return getState().getTracker();
    }
}
