/*
 * Sends a bodiless request and writes the two longs of the reply into result[0] and result[1]. The
 * caller's array must hold at least two slots, or the second store fails after the reply has been
 * partly read.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$21
  implements ControllerImpl$Communication
{
  final String category;
  final String messageText;
  final String detail;
  final ControllerImpl controller;
  
  public ControllerImpl$21(ControllerImpl controller, String category, String messageText, String detail) {
    this.controller = controller;
    this.category = category;
    this.messageText = messageText;
    this.detail = detail;
  }
  
  @Override
  public void perform(DataInputStream in, DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 104800);
    
    // The agent has to read these three strings in this same order, or the fields would be
    // swapped.
    Packet.writeStringNotNull(out, this.category);
    Packet.writeStringNotNull(out, this.messageText);
    Packet.writeStringNotNull(out, this.detail);
    
    Packet.flush(out);
    
    this.controller.readHeaderWithStandardResponse(in);
  }
}
