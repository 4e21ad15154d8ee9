/*
 * Writes a shutdownExit event with the exit status and the current thread's stack trace, passing 2
 * with the trace.
 */
package com.alvero.probes.youmonitor;

public final class ShutdownHook$Shutdown_exit_Probe {
  public static void onEnter(int status){
   EventWriter.getInstance()
          .pointEvent("shutdownExit")
          .append("exitCode", status)
          .append("stack", Thread.currentThread().getStackTrace(), 2)
          .flush();
    }
}
