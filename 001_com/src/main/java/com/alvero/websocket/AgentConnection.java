/*
 * Contract for one agent connection, exposing an id, a frame input stream and a chat output
 * stream; close() and abort() both delegate to shutdown().
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;

public interface AgentConnection extends AutoCloseable {

    int getId();

    @NotNull
    FrameInputStream getSender();

    @NotNull
    ChatOutputStream getReceiver();

    void error(@NotNull String text);

    void start();

    void shutdown();

    @Override
    default void close() {
        shutdown();
    }

    /** Drops the connection on a cancelled download (= shutdown). */
    default void abort() {
        shutdown();
    }
}
