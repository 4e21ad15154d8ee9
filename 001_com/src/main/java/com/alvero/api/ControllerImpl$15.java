/*
 * Sends namesList as one string after the header, flushes it, and lets the controller read the
 * standard response; nothing else comes back. The whole list travels as a single string field, so
 * any joining must happen before construction.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$15
  implements ControllerImpl$Communication
{
  final String namesList;
  final ControllerImpl controller;
  
  public ControllerImpl$15(ControllerImpl controller, String namesList) {
    this.controller = controller;
    this.namesList = namesList;
  }
  
  @Override
  public void perform(DataInputStream in, DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 105800);
    
    Packet.writeStringNotNull(out, this.namesList);
    
    Packet.flush(out);
    
    this.controller.readHeaderWithStandardResponse(in);
  }
}
