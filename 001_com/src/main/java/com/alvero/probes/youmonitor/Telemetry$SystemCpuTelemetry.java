/*
 * Reports the agent's system CPU time divided by 1,000,000, with ratio 1; for example,
 * 3,000,000,000 becomes 3000.
 */
package com.alvero.probes.youmonitor;

import com.alvero.runtime.CallbackProxy;

class Telemetry$SystemCpuTelemetry implements Telemetry$MyTelemetry {
  @Override public String getName() {
   return "System CPU";
  }

  @Override public String getGuid() {
   return "com.alvero.system.cpu";
  }

  @Override public long getValue() {
   return CallbackProxy.getInstance().getSystemCpuTimeNs() / 1000000;
  }

  @Override public long getRatio() {
   return 1;
  }
}
