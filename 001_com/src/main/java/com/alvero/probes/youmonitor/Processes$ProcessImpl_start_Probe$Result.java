/*
 * Holds the event id reserved in the start probe's onEnter and whether onExit must reset the
 * agent's YOUMONITOR_CAUSE variable.
 */
package com.alvero.probes.youmonitor;

class Processes$ProcessImpl_start_Probe$Result {
  final String eventId;
  final boolean shouldRestoreEnvironment;
  Processes$ProcessImpl_start_Probe$Result(String eventId, boolean shouldRestoreEnvironment) {
    this.eventId = eventId;
    this.shouldRestoreEnvironment = shouldRestoreEnvironment;
  }
}
