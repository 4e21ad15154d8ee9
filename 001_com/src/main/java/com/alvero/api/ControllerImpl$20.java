/*
 * Queries the agent's status with a bodiless request. After the standard response it reads one
 * long and hands it to the controller through setStatusCached.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$20
  implements ControllerImpl$Communication
{
  final long[] result;
  final ControllerImpl controller;
  
  public ControllerImpl$20(ControllerImpl controller, long[] result) {
    this.controller = controller;
    this.result = result;
  }
  
  @Override
  public void perform(DataInputStream in, DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 100500);
    
    Packet.flush(out);
    
    this.controller.readHeaderWithStandardResponse(in);
    
    this.result[0] = Packet.readLong(in);
    this.result[1] = Packet.readLong(in);
  }
}
