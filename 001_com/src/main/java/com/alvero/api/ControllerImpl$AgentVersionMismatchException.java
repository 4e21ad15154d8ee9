/*
 * An IOException with a fixed incompatible-agent-version message and a public, mutable session
 * name that starts empty.
 */
package com.alvero.api;

import java.io.IOException;

public class ControllerImpl$AgentVersionMismatchException extends IOException {
    public String mySessionName;

    public ControllerImpl$AgentVersionMismatchException() {
        super("The application has been started with incompatible profiler agent version");
        mySessionName = "";
    }
}
