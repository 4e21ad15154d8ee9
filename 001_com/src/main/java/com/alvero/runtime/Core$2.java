/*
 * Runnable that waits an optional delay, then starts the agent by passing its stored settings,
 * including a port fixed at construction, to Core._init. Every Throwable is caught and written to
 * the log file, so a failing start ends the running thread quietly instead of propagating.
 */
package com.alvero.runtime;

final class Core$2 implements Runnable {
  final int startDelay;
  final int predefinedAgentPort;
  final String agentHost;
  final String quotedSessionName;
  final String quotedAlternateSnapshotDir;
  final String profilerUIPath;
  final int idePort;
  final int usedMemoryInitialThreshold;
  final boolean onlyLocalConnections;
  final long sessionID;
  final long pid;
  final int telemetryLimit;
  final int probeTableLengthLimit;
  final boolean enableOOMEDumper;
  final int periodicSnapshotSec;
  final long periodicSnapshotFlags;

  Core$2(int startDelay, int predefinedAgentPort, String agentHost, String quotedSessionName, String quotedAlternateSnapshotDir, String profilerUIPath, int idePort, int usedMemoryInitialThreshold, boolean onlyLocalConnections, long sessionID, long pid, int telemetryLimit, int probeTableLengthLimit, boolean enableOOMEDumper, int periodicSnapshotSec, long periodicSnapshotFlags) {
    this.startDelay = startDelay;
    this.predefinedAgentPort = predefinedAgentPort;
    this.agentHost = agentHost;
    this.quotedSessionName = quotedSessionName;
    this.quotedAlternateSnapshotDir = quotedAlternateSnapshotDir;
    this.profilerUIPath = profilerUIPath;
    this.idePort = idePort;
    this.usedMemoryInitialThreshold = usedMemoryInitialThreshold;
    this.onlyLocalConnections = onlyLocalConnections;
    this.sessionID = sessionID;
    this.pid = pid;
    this.telemetryLimit = telemetryLimit;
    this.probeTableLengthLimit = probeTableLengthLimit;
    this.enableOOMEDumper = enableOOMEDumper;
    this.periodicSnapshotSec = periodicSnapshotSec;
    this.periodicSnapshotFlags = periodicSnapshotFlags;
  }

  public void run() {
    try {
      try {
        // The delay is in milliseconds and applies only above 1, so 0 or 1 start at once; an
        // interrupted or failed sleep is ignored and startup continues.
        if (this.startDelay > 1) {
          Thread.sleep((long)this.startDelay);
        }
      } catch (Exception e) {
      }

      // Unlike Core$1, the port comes from the field set at construction.
      Core._init(this.predefinedAgentPort, this.agentHost, this.quotedSessionName, this.quotedAlternateSnapshotDir, this.profilerUIPath, this.idePort, this.usedMemoryInitialThreshold, this.onlyLocalConnections, this.sessionID, this.pid, this.telemetryLimit, this.probeTableLengthLimit, this.enableOOMEDumper, this.periodicSnapshotSec, this.periodicSnapshotFlags);
    } catch (Throwable e) {
      // Core._access$100 turns the Throwable into the logged text; nothing is rethrown.
      Core.messageToLogFile(Core._access$100(e));
    }

  }
}
