/*
 * Callback given only the controller's new state, not the old one.
 */
package com.alvero.client;

import com.alvero.annotations.NotNull;

public interface ControllerStateListener {
    void controllerStateChanged(@NotNull ControllerState state);
}
