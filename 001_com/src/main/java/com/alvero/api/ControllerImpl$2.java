/*
 * Sends a request with code 103900 and no body, flushes it, and lets the controller read the
 * header and standard response; nothing further is read from the stream.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$2
  implements ControllerImpl$Communication
{
  final ControllerImpl controller;
  
  public ControllerImpl$2(ControllerImpl controller) {
    this.controller = controller;
  }
  
  @Override
  public void perform(DataInputStream in, DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 100000);
    
    Packet.flush(out);
    
    this.controller.readHeaderWithStandardResponse(in);
    
    this.controller.setStatusCached(Packet.readLong(in));
  }
}
