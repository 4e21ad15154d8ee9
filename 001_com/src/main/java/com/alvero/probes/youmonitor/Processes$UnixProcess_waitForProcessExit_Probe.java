/*
 * Passes the exit code and the removed pid mapping of a finished process to handleProcessExit.
 */
package com.alvero.probes.youmonitor;

public final class Processes$UnixProcess_waitForProcessExit_Probe {
  public static void onReturn(int exitCode, Process process){
   Processes.handleProcessExit(Processes.ourProcess2Pid.remove(process), exitCode);
  }
}
