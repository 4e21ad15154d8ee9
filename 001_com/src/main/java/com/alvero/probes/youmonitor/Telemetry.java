/*
 * Writes periodic "tele" records of telemetry values. The constructor registers the process memory
 * and process CPU sources as ids 1 and 2. writeTelemetryRecord writes the teleDef definitions
 * before the first value record of each log, and newLogStarted re-arms that step. It then appends
 * each source's current value under its id. myLock guards the list, the id counter and the flag.
 */
package com.alvero.probes.youmonitor;

import java.util.ArrayList;

class Telemetry {
  private final Object myLock = new Object();
  final ArrayList<Telemetry$Definition> myDefinitions = new ArrayList<Telemetry$Definition>();
  long myNextDefinitionId = 1;
  boolean myShouldWriteDefinitions = true;

  public Telemetry() {
    addTelemetry(new Telemetry$ProcessMemoryTelemetry());
    addTelemetry(new Telemetry$ProcessCpuTelemetry());
  }

  private void addTelemetry(Telemetry$MyTelemetry p) {
    synchronized (myLock) {
      myDefinitions.add(new Telemetry$Definition(myNextDefinitionId++, p));
    }
  }

  /* thread safe */
  public void writeTelemetryRecord(EventWriter writer) {
    EventWriterBase.Event record = writer.pointEvent("tele");
    synchronized (myLock) {
      // The flag is cleared under the lock, so definitions are written once even when threads
      // race, until newLogStarted sets it again.
      if (myShouldWriteDefinitions) {
        myShouldWriteDefinitions = false;
        writeDefinitions(writer);
      }
      for (Telemetry$Definition definition : myDefinitions) {
        // Keys are the decimal ids, e.g. "1" for memory, the same strings written as uid in
        // teleDef.
        record.append(Long.toString(definition.id), definition.telemetry.getValue());
      }
    }
    record.flush();
  }

  private void writeDefinitions(EventWriter writer) {
    for (Telemetry$Definition definition : myDefinitions) {
      EventWriterBase.Event record = writer.pointEvent("teleDef");
      record.append("name", definition.telemetry.getName());
      record.append("guid", definition.telemetry.getGuid());
      long ratio = definition.telemetry.getRatio();
      // A ratio of 1 is left out of the definition.
      if (ratio != 1) {
        record.append("ratio", ratio);
      }
      record.append("uid", Long.toString(definition.id));
      record.flush();
    }
  }

  /* thread safe */
  public void newLogStarted() {
    synchronized (myLock) {
      myShouldWriteDefinitions = true;
    }
  }

}
