/*
 * Reports a waited-for process's exit by removing its pid mapping and passing it on.
 */
package com.alvero.probes.youmonitor;

public final class Processes$ProcessImpl_waitFor_Probe {
  public static void onReturn(Process process, int exitCode){
   Processes.handleProcessExit(Processes.ourProcess2Pid.remove(process), exitCode);
  }
}
