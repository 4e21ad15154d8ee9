/*
 * Carries out one controller request: after rejecting null streams, it writes a packet header with
 * code 104300, flushes it, then has the controller read the reply header from the input stream.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$9 implements ControllerImpl$Communication {
    final ControllerImpl controller;

    public ControllerImpl$9(ControllerImpl controller) {
        this.controller = controller;
    }

    public void perform(DataInputStream in, DataOutputStream out) throws IOException{
         if (in == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
         } else if (out == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
         } else {
            Packet.writeHeader(out, 104300);
            // The flush must come first so that the request has been sent before the controller
            // starts reading the reply.
            Packet.flush(out);
            controller.readHeaderWithStandardResponse(in);
         }
    }
}
