package com.alvero.websocket;

/** Connection states. */
public enum ConnectionState {
    /** Connection is not established. */
    DISCONNECTED,
    /** Connection is established. */
    CONNECTED,
    /** Connection is being established. */
    CONNECTING,
    /** Client is terminated. */
    TERMINATED,
}
