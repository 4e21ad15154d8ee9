/*
 * Reports the agent's process CPU time divided by 1,000,000, with ratio 1; for example,
 * 2,500,000,000 becomes 2500.
 */
package com.alvero.probes.youmonitor;

import com.alvero.runtime.CallbackProxy;

class Telemetry$ProcessCpuTelemetry implements Telemetry$MyTelemetry {
  @Override public String getName() {
   return "Process CPU";
  }

  @Override public String getGuid() {
   return "com.alvero.cpu";
  }

  @Override public long getValue() {
   return CallbackProxy.getInstance().getProcessCpuTimeNs(false) / 1000000;
  }

  @Override public long getRatio() {
   return 1;
  }
}
