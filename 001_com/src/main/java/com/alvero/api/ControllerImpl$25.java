/*
 * Downloads a compressed file named by snapshotPath, inflates it, and passes the output to
 * processor. After the standard response it reads the declared uncompressed size. It then reads
 * runs of compressed blocks, feeds each block to one Inflater, and forwards every inflated chunk.
 * inflater.end() in finally frees the Inflater on every exit, including exceptions.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Reads two limits from the agent with a bodiless request. After the standard response it stores
 * them by replacing controller.myAllocationRecordingSettingsCached with a new
 * AllocationRecordingSettings.
 */
class ControllerImpl$25
  implements ControllerImpl$Communication
{
  final ControllerImpl controller;
  
  public ControllerImpl$25(ControllerImpl controller) {
    this.controller = controller;
  }
  
  @Override
  public void perform(DataInputStream in, DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 104103);
    
    Packet.flush(out);
    
    this.controller.readHeaderWithStandardResponse(in);
    
    // The count limit comes before the size limit on the wire, and the constructor receives them
    // in that same order.
    int objectsAllocationRecordingLimit = Packet.readInt(in);
    int objectAllocationSizeLimit = Packet.readInt(in);
    
    this.controller.myAllocationRecordingSettingsCached = new AllocationRecordingSettings(objectsAllocationRecordingLimit, objectAllocationSizeLimit);
  }
}
