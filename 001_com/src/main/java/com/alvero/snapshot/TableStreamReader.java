package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.TableProto;

import java.io.InputStream;
import java.util.function.Consumer;

/**
 * Callbacks around reading a table stream; every method defaults to doing nothing, so implementors
 * override only what they need.
 */
public interface TableStreamReader {

    default void onStart() {
        // No-op
    }

    default void onEnd() {
        // No-op
    }

    /**
     * The default reads nothing and never calls tableConsumer.
     */
    default void readTables(
        @NotNull InputStream input,
        @NotNull Consumer<TableProto> tableConsumer
    ) {
        // No-op
    }

    /**
     * Called by the HPROF loader once the whole file is read. The readers do their end-of-read work
     * (the pre-9.4 properties, the forced thread mode that a later table read would overwrite) in
     * onStart, which nothing else calls.
     */
    default void finish() {
        onStart();
    }
}
