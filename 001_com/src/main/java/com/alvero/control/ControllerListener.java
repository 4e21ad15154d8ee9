/*
 * Callback given the new ControllerState; no previous state is passed.
 */
package com.alvero.control;

import com.alvero.client.ControllerState;
import org.jetbrains.annotations.NotNull;

public interface ControllerListener {
    
    void controllerStateChanged(@NotNull ControllerState newState);
}
