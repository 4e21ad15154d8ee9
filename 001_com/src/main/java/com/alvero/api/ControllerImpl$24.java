/*
 * Downloads a file named by snapshotPath without compression and hands each block to processor.
 * After the standard response it reads the declared size. It then fills a 65536-byte buffer
 * repeatedly until the received total equals that size or readBytes returns -1.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;
import com.alvero.util.bm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

class ControllerImpl$24
  implements ControllerImpl$Communication
{
  final String snapshotPath;
  final ControllerImpl$ChunkProcessor processor;
  final ControllerImpl controller;
  
  public ControllerImpl$24(ControllerImpl controller, String snapshotPath, ControllerImpl$ChunkProcessor processor) {
    this.controller = controller;
    this.snapshotPath = snapshotPath;
    this.processor = processor;
  }
  
  @Override
  public void perform(DataInputStream in, DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 101001);
    
    Packet.writeStringNotNull(out, this.snapshotPath);
    
    Packet.flush(out);

    
    this.controller.readHeaderWithStandardResponse(in);
    
    long fileSize = Packet.readLong(in);
    if (fileSize <= 0L) {
      
      throw new bm("Communication with the profiled application failed.\n"
          
          + "The agent has returned incorrect data.", "Wrong file length: "
          
          + fileSize);
    } 


    // Data comes as raw deflate streams, each sent in length-prefixed blocks ended by a zero length
    Inflater inflater = new Inflater(true);
    try {
      byte[] buf = new byte[65536];
      byte[] fileBuf = new byte[131072];
      
      long currentFileSize = 0L;
      // Each outer pass handles one run of blocks, until the inflated total equals the declared
      // size exactly. A total that would go past it throws below.
      while (currentFileSize != fileSize) {
        
        // Each run starts a new deflate stream. A finished Inflater would return 0 from inflate
        // without a reset.
        inflater.reset();
        
        int compressedLength;
        while ((compressedLength = Packet.readInt(in)) != 0) {
          
          // compressedLength must not exceed 65536, the size of buf. readFully blocks until that
          // many bytes have arrived.
          in.readFully(buf, 0, compressedLength);
          
          inflater.setInput(buf, 0, compressedLength);
          
          try {
            int size;
            // Output is drained into the 131072-byte fileBuf until inflate returns 0, which means
            // it needs more input or the stream has ended. One small block can yield several full
            // buffers.
            while ((size = inflater.inflate(fileBuf, 0, fileBuf.length)) != 0) {
              
              // For example, with 200000 bytes declared and 150000 done, a 60000-byte inflated
              // chunk throws before it reaches processor.
              if (currentFileSize + size > fileSize) {
                
                throw new bm("Communication with the profiled application failed.\n"
                    
                    + "The agent has returned incorrect data.", "Too long stream");
              }
              
              currentFileSize += size;
              
              try {
                this.processor.processNextChunk(fileSize, fileBuf, size);
              }
              catch (IOException e) {
                
                throw new bm("Error writing file "
                    
                    + this.processor.getTargetFile().getAbsolutePath(), e);
              } 
            } 
          }
          catch (DataFormatException e) {
            
            // DataFormatException is checked and not an IOException, so perform cannot declare it
            // and wraps it in bm instead.
            throw new bm("Error reading compressed data stream", e);
          } 
        } 
      } 
    } finally {
      
      inflater.end();
    } 
  }
}
