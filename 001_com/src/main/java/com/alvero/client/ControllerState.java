/*
 * The three connection lifecycle states a controller can be in.
 */
package com.alvero.client;

public enum ControllerState {
    CONNECTED,
    DISCONNECTED,
    TERMINATED
}
