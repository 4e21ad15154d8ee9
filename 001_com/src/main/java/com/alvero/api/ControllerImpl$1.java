/*
 * Performs the opening exchange with the agent and fills the holder fields passed to the
 * constructor with the values the agent reports. run() sends one request through
 * controller.makeRequest, reads the agent's protocol build and version string, and throws bm if
 * the build is not the one value this client accepts. Otherwise it reads the session fields in a
 * fixed order that must match the order the agent writes them. After that exchange returns, it
 * refreshes the cached statuses and fetches the platform through dispatchCommand.
 */
package com.alvero.api;

import com.alvero.runtime.Packet;
import com.alvero.util.ar;
import com.alvero.util.bd;
import com.alvero.util.bk;
import com.alvero.util.bm;
import com.alvero.util.cg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class ControllerImpl$1
  implements Runnable
{
  /**
   * Each holder is set only in the constructor and receives exactly one value during perform() or
   * run().
   */
  final bk agentVersion;
  final bd capabilities;
  final bk sessionName;
  final bk snapshotNameFormat;
  final bd sessionId;
  final bk hostId;
  final bk possibleSnapshotDir;
  final ar pid;
  final ar telemetryLimit;
  final bk platform;
  final ControllerImpl controller;
  
  ControllerImpl$1(ControllerImpl controller, bk agentVersion, bd capabilities, bk sessionName, bk snapshotNameFormat, bd sessionId, bk hostId, bk possibleSnapshotDir, ar pid, ar telemetryLimit, bk platform) {
    this.controller = controller;
    this.agentVersion = agentVersion;
    this.capabilities = capabilities;
    this.sessionName = sessionName;
    this.snapshotNameFormat = snapshotNameFormat;
    this.sessionId = sessionId;
    this.hostId = hostId;
    this.possibleSnapshotDir = possibleSnapshotDir;
    this.pid = pid;
    this.telemetryLimit = telemetryLimit;
    this.platform = platform;
  }
  
  @Override
  public void run() {
    this.controller.makeRequest(new ControllerImpl$Communication() {
      @Override
      public void perform(DataInputStream in, DataOutputStream out) throws IOException {
        // The request has no body, and the flush must come before the blocking reads below or both
        // sides would wait on each other.
        Packet.writeHeader(out, 102400);
        Packet.flush(out);

        Packet.readHeaderWithStandardResponse(in);
        // The build is read before the version string, and the version is stored even on a
        // mismatch so the error text can quote it.
        final int clientProtoBuild = Packet.readInt(in);
        final String agentVersion = Packet.readStringNotNull(in);
        ControllerImpl$1.this.agentVersion.a(agentVersion);

        // Only this exact build passes; there is no range of accepted values.
        if (clientProtoBuild != 20190410) {
          final ControllerImpl$AgentVersionMismatchException ex = new ControllerImpl$AgentVersionMismatchException();
          // Best effort: read the session name so the mismatch error can name the session
          try {
            // This long is skipped to reach the session name, in the same order the normal path
            // reads them. If any read here fails, mySessionName stays unset and bm is still
            // thrown.
            Packet.readLong(in);
            final String sessionName = Packet.readStringNotNull(in);
            String sessionNameRemote = cg.d(sessionName, controller.myHost + ":" + controller.myPort);
            ex.mySessionName = sessionNameRemote;
          } catch (Throwable e) {}
          throw new bm("Cannot connect to the profiled application.\n"
              
              + "The application has been started with incompatible profiler agent version:\n"
              
              + "\n"
              
              + "Client version: AlveRo Java Profiler 2019.8-b142\n"
              
              + "Agent version:  " + ControllerImpl$1.this.agentVersion.b(), ex);
        } 
        
        // From here the read order is capabilities, session name, snapshot name format, session
        // id, host id, snapshot dir, pid, telemetry limit. Changing the order would misread every
        // later field.
        ControllerImpl$1.this.capabilities.a(Packet.readLong(in));
        
        final String sessionName = Packet.readStringNotNull(in);
        String sessionNameRemote = cg.d(sessionName, controller.myHost + ":" + controller.myPort);
        ControllerImpl$1.this.sessionName.a(sessionNameRemote);
        
        ControllerImpl$1.this.snapshotNameFormat.a(cg.d(Packet.readStringNotNull(in), "{sessionname}-{date}"));
        
        ControllerImpl$1.this.sessionId.a(Packet.readLong(in));
        ControllerImpl$1.this.hostId.a(Packet.readStringNotNull(in));
        
        ControllerImpl$1.this.possibleSnapshotDir.a(Packet.readStringNotNull(in));
        ControllerImpl$1.this.pid.a(Packet.readInt(in));
        ControllerImpl$1.this.telemetryLimit.a(Packet.readInt(in));
      }
    });
    
    // This runs only after makeRequest has returned, so the handshake values are already stored.
    this.controller.cacheStatuses();
    
    this.platform.a(this.controller.dispatchCommand("d_get_platform"));
  }
}
