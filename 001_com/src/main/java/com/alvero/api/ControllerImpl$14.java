/*
 * Sends a request with code 104200 and no body, flushes it, then has the controller read the
 * header and standard response; the reply carries nothing further.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$14
  implements ControllerImpl$Communication
{
  final ControllerImpl controller;
  
  public ControllerImpl$14(ControllerImpl controller) {
    this.controller = controller;
  }
  
  @Override
  public void perform(DataInputStream in, DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 104200);
    
    Packet.flush(out);
    
    this.controller.readHeaderWithStandardResponse(in);
  }
}
