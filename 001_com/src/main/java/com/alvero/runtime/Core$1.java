/*
 * Runnable that holds the agent start settings captured in its constructor and, when run, passes
 * them unchanged to Core._init together with the port returned by Core._access$000(). It does no
 * waiting and catches nothing, unlike Core$2, which sleeps first and takes its port as a field.
 */
package com.alvero.runtime;

final class Core$1 implements Runnable {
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

  /**
   * Copies each argument into the final field of the same name.
   */
  Core$1(String agentHost, String quotedSessionName, String quotedAlternateSnapshotDir, String profilerUIPath, int idePort, int usedMemoryInitialThreshold, boolean onlyLocalConnections, long sessionID, long pid, int telemetryLimit, int probeTableLengthLimit, boolean enableOOMEDumper, int periodicSnapshotSec, long periodicSnapshotFlags) {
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

  /**
   * The port is read only when run executes, not at construction; any Throwable from Core._init
   * escapes to the running thread.
   */
  public void run() {
    Core._init(Core._access$000(), this.agentHost, this.quotedSessionName, this.quotedAlternateSnapshotDir, this.profilerUIPath, this.idePort, this.usedMemoryInitialThreshold, this.onlyLocalConnections, this.sessionID, this.pid, this.telemetryLimit, this.probeTableLengthLimit, this.enableOOMEDumper, this.periodicSnapshotSec, this.periodicSnapshotFlags);
  }
}
