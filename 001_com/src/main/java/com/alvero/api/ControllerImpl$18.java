package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sends request 100200 with no payload and only checks the standard response.
 */
class ControllerImpl$18
  implements ControllerImpl$Communication
{
  final ControllerImpl controller;
  
  public ControllerImpl$18(ControllerImpl controller) {
    this.controller = controller;
  }
  
  @Override
  public void perform(DataInputStream in, DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 100200);
    
    Packet.flush(out);
    
    this.controller.readHeaderWithStandardResponse(in);
  }
}
