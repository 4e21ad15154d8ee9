/*
 * Fetches a list of names and stores them in topTableNames as a string array. After the standard
 * response, the agent sends all the names as one string.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;
import com.alvero.util.bk;
import com.alvero.util.c;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$16
  implements ControllerImpl$Communication
{
  final bk topTableNames;
  final ControllerImpl controller;
  
  public ControllerImpl$16(ControllerImpl controller, bk topTableNames) {
    this.controller = controller;
    this.topTableNames = topTableNames;
  }
  
  @Override
  public void perform(DataInputStream in, DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 105900);
    
    Packet.flush(out);
    
    this.controller.readHeaderWithStandardResponse(in);
    
    // Names arrive as one newline-separated string
    String concatenatedNames = Packet.readStringNotNull(in);
    // An empty string gives c.c instead of split's one-element array holding "". For example,
    // "a\nb" becomes {"a", "b"}.
    this.topTableNames.a(concatenatedNames.isEmpty() ? c.c : concatenatedNames.split("\n"));
  }
}
