package com.alvero.jfr.events;

import com.alvero.annotations.NotNull;

/**
 * One step of reading a recording into the snapshot model: it sees every event in time order, then
 * writes what it collected when finish is called.
 */
interface EventHandler {
  void onEvent(@NotNull JfrEvent event);

  /**
   * This is called after the last event has been passed to onEvent.
   */
  void finish();
}
