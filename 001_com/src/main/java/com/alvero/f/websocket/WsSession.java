/*
 * Contract for a WebSocket session whose close() delegates to disconnect(), so try-with-resources
 * ends a session by disconnecting it.
 */
package com.alvero.f.websocket;

import org.jetbrains.annotations.NotNull;

public interface WsSession extends AutoCloseable {
    int getId();

    @NotNull
    ChatInputStream getProduct();

    @NotNull
    ChatOutputStream getConfig();

    void error(@NotNull String error);

    void start();

    void disconnect();

    @Override
    default void close() {
        disconnect();
    }
}
