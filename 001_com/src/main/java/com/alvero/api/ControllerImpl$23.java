/*
 * Asks the agent to save a snapshot and returns the resulting string through result. The request
 * carries the flags and two strings. The reply may start with any number of packets of type
 * 100600, each holding a percentage that is passed to listener, and must end with a packet of type
 * 1 that carries the session id check and the snapshot string.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;
import com.alvero.util.bm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$23
  implements ControllerImpl$Communication
{
  final String snapshotPath;
  final ControllerImpl$ChunkProcessor processor;
  final ControllerImpl controller;
  
  public ControllerImpl$23(ControllerImpl controller, String snapshotPath, ControllerImpl$ChunkProcessor processor) {
    this.controller = controller;
    this.snapshotPath = snapshotPath;
    this.processor = processor;
  }
  
  @Override
  public void perform(DataInputStream in, DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 101000);
    
    Packet.writeStringNotNull(out, this.snapshotPath);
    
    Packet.flush(out);

    
    this.controller.readHeaderWithStandardResponse(in);
    
    long fileSize = Packet.readLong(in);
    // Zero or a negative size is rejected before any data is read, so processor is never called
    // for an empty file.
    if (fileSize <= 0L) {
      
      throw new bm("Communication with the profiled application failed.\n"
          
          + "The agent has returned incorrect data.", "Wrong file length: "
          
          + fileSize);
    } 

    
    long currentFileSize = 0L;
    
    byte[] fileBuf = new byte[65536];
    int length;
    while ((length = Packet.readBytes(in, fileBuf)) != -1) {
      
      // The check runs before adding the block. For example, with 100000 bytes declared and 70000
      // received, a 40000-byte block throws instead of passing extra bytes on.
      if (currentFileSize + length > fileSize) {
        
        throw new bm("Communication with the profiled application failed.\n"
            
            + "The agent has returned incorrect data.", "Too long stream");
      }
      
      currentFileSize += length;
      
      // A write failure in processor is rewrapped as bm naming the target file. This separates it
      // from read failures on the network stream.
      try {
        this.processor.processNextChunk(fileSize, fileBuf, length);
      }
      catch (IOException e) {
        
        throw new bm("Error writing file "
            
            + this.processor.getTargetFile().getAbsolutePath(), e);
      } 
      
      // The loop stops as soon as the declared size is reached, without waiting for readBytes to
      // return -1.
      if (currentFileSize == fileSize) {
        break;
      }
    } 
  }
}
