/*
 * Sends category, messageText and detail as three strings after the header, then reads only the
 * standard response.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;
import com.alvero.util.bm;
import com.alvero.util.cf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$22
  implements ControllerImpl$Communication
{
  final long snapshotFlags;
  final String preferredSnapshotDir;
  final String optionalFileName;
  final ProgressListener listener;
  final cf result;
  final ControllerImpl controller;
  
  public ControllerImpl$22(ControllerImpl controller, long snapshotFlags, String preferredSnapshotDir, String optionalFileName, ProgressListener listener, cf result) {
    this.controller = controller;
    this.snapshotFlags = snapshotFlags;
    this.preferredSnapshotDir = preferredSnapshotDir;
    this.optionalFileName = optionalFileName;
    this.listener = listener;
    this.result = result;
  }
  
  @Override
  public void perform(DataInputStream in, DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 104006);
    
    Packet.writeLong(out, this.snapshotFlags);
    
    // A null directory or file name goes out as an empty string, so the agent always receives two
    // strings.
    Packet.writeStringNotNull(out, (this.preferredSnapshotDir != null) ? this.preferredSnapshotDir : "");
    Packet.writeStringNotNull(out, (this.optionalFileName != null) ? this.optionalFileName : "");

    Packet.flush(out);

    // Progress packets may arrive before the final response
    int type;
    // Each pass of the loop reads one header. Type 100600 carries one int; any other type ends the
    // loop and is checked after it.
    while ((type = Packet.readHeader(in, "Communication with the profiled application failed.\n"
          .concat("The profiled application has been started with profiler agent\n")
          .concat("incompatible with the current version of the profiler."))) == 100600) {
      
      int percent = Packet.readInt(in);
      // Only 0 to 99 is accepted. For example, 100 or -1 aborts with bm, so listener never
      // receives 100 from this loop.
      if (percent >= 0 && percent <= 99) {
        
        // listener may be null. The percentage is still read, which keeps the stream aligned for
        // the next header.
        if (this.listener != null) {
          this.listener.update(percent);
        }
      } else {
        
        throw new bm("Communication with the profiled application failed.\n"
            
            + "The agent has returned incorrect data.", "Wrong percents: "
            
            + percent);
      } 
    } 

    
    // For type 1, the session id is validated before the snapshot string is read, and both must be
    // read in this order.
    if (type == 1) {
      
      this.controller.readAndValidateSessionId(in);
      
      String snapshot = Packet.readStringNotNull(in);
      this.result.a(snapshot);
    } else {
      
      throw new bm("Communication with the profiled application failed.\n"
          
          + "The agent has returned incorrect data.", "Unexpected packet type: "
          
          + type);
    } 
  }
}
