/*
 * Callbacks for an agent disconnect and a status change, with the status passed as high and low
 * longs.
 */
package com.alvero.api;

public interface ControllerListener {
    void agentDisconnected(ControllerImpl controller) ;

    void statusChanged(ControllerImpl controller, long hiStatus, long loStatus) ;
}
