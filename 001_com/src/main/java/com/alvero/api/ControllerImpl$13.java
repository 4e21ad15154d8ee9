/*
 * Sends a bodiless request with code 103800, flushes it, and waits while the controller reads the
 * header and standard response; no payload follows in the reply.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$13
  implements ControllerImpl$Communication
{
  final ControllerImpl controller;
  
  public ControllerImpl$13(ControllerImpl controller) {
    this.controller = controller;
  }
  
  @Override
  public void perform(DataInputStream in, DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 103800);
    
    Packet.flush(out);
    
    this.controller.readHeaderWithStandardResponse(in);
  }
}
