package com.alvero.jfr.convert;

import org.jetbrains.annotations.NotNull;

/**
 * Every event goes to onEvent, then finish runs once per recording.
 */
interface EventSink {
  /**
   * Called to report a single event.
   */
  void onEvent(@NotNull JfrEvent event);

  /**
   * The name under which JfrConverter feeds each event.
   */
  default void process(@NotNull JfrEvent event) {
    onEvent(event);
  }

  /**
   * Called after all events of the given recording are reported.
   */
  void finish();
}
