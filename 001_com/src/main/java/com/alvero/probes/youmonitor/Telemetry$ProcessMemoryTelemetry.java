/*
 * Reports the process's physical memory usage divided by 1024, and declares a ratio of 1024 in its
 * teleDef.
 */
package com.alvero.probes.youmonitor;

import com.alvero.runtime.CallbackProxy;

class Telemetry$ProcessMemoryTelemetry implements Telemetry$MyTelemetry {
  @Override public String getName() {
   return "Process Memory";
  }

  @Override public String getGuid() {
   return "com.alvero.memory";
  }

  @Override public long getValue() {
   long m = CallbackProxy.getInstance().getProcessPhysicalMemoryUsage();
   // -1 passes through unchanged as the unavailable marker; otherwise 5,242,880 becomes 5120.
   return m == -1 ? -1 : m / 1024;
  }

  @Override public long getRatio() {
   return 1024;
  }
}
