/*
 * Runnable that passes the stored UI path, IDE port and snapshot directory to Core._access$200
 * when run.
 */
package com.alvero.runtime;

final class Core$3 implements Runnable {
  final String profilerUIPath;
  final int idePort;
  final String quotedAlternateSnapshotDir;

  Core$3(String profilerUIPath, int idePort, String quotedAlternateSnapshotDir) {
    this.profilerUIPath = profilerUIPath;
    this.idePort = idePort;
    this.quotedAlternateSnapshotDir = quotedAlternateSnapshotDir;
  }

  public void run() {
    Core._access$200(this.profilerUIPath, this.idePort, this.quotedAlternateSnapshotDir);
  }
}
