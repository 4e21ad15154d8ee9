package com.alvero.websocket;

/** Endpoint role: either server or client. */
public enum EndpointRole {
    /** Client role. */
    CLIENT,
    /** Server role. */
    SERVER,
}
