package com.alvero.websocket;

import com.alvero.annotations.NotNull;

/** Hook taking a client and a connection state; does nothing by default. */
public interface StateValidator {

    /**
     * @param client client
     * @param state connection state
     */
    default void validateTransition(@NotNull WebSocketClient client, @NotNull ConnectionState state) {
    }
}
