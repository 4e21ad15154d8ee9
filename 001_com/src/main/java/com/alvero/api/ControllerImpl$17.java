/*
 * Sends three values after the header and waits for the standard response. No data is read back
 * beyond that.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$17
  implements ControllerImpl$Communication
{
  final int finalRecordEach;
  final int finalSizeLimit;
  final long finalMode;
  final ControllerImpl controller;
  
  public ControllerImpl$17(ControllerImpl controller, int finalRecordEach, int finalSizeLimit, long finalMode) {
    this.controller = controller;
    this.finalRecordEach = finalRecordEach;
    this.finalSizeLimit = finalSizeLimit;
    this.finalMode = finalMode;
  }
  
  @Override
  public void perform(DataInputStream in, DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 100106);
    
    // The order and widths (int, int, long) must match what the agent reads; swapping any two
    // would shift every byte after them.
    Packet.writeInt(out, this.finalRecordEach);
    Packet.writeInt(out, this.finalSizeLimit);
    Packet.writeLong(out, this.finalMode);
    
    Packet.flush(out);
    
    this.controller.readHeaderWithStandardResponse(in);
  }
}
