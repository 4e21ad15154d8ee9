/*
 * Pairs a telemetry source with the numeric id used as its record key.
 */
package com.alvero.probes.youmonitor;

class Telemetry$Definition {
  final long id;
  final Telemetry$MyTelemetry telemetry;

  public Telemetry$Definition(long id, Telemetry$MyTelemetry t) {
   telemetry = t;
   this.id = id;
  }
}
