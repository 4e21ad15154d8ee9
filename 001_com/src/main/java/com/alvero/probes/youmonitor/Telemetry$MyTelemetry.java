/*
 * Source of one telemetry series: its name, guid, current value and ratio.
 */
package com.alvero.probes.youmonitor;

interface Telemetry$MyTelemetry {
  String getName();

  String getGuid();

  long getValue();

  long getRatio();
}
