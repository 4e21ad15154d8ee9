/*
 * Sends a request with code 104400 and no body, flushes it, then lets the controller read the
 * header and standard response; no further data is read back.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$10
  implements ControllerImpl$Communication
{
  final ControllerImpl controller;
  
  public ControllerImpl$10(ControllerImpl controller) {
    this.controller = controller;
  }
  
  @Override
  public void perform(DataInputStream in, DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 104400);
    
    Packet.flush(out);
    
    this.controller.readHeaderWithStandardResponse(in);
  }
}
