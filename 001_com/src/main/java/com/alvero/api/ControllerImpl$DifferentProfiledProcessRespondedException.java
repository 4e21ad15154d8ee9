/*
 * An IOException with a fixed message saying another process now answers at the same host and
 * port.
 */
package com.alvero.api;

import java.io.IOException;

public class ControllerImpl$DifferentProfiledProcessRespondedException extends IOException {
    public ControllerImpl$DifferentProfiledProcessRespondedException() {
        super("A different process is now listening at the same host:port. The profiled application likely restarted.");
    }
}
