/*
 * Sink that receives finished events and supplies the session, log and event ids.
 */
package com.alvero.probes.youmonitor;

import com.alvero.annotations.NotNull;

public interface Storage {
  void write(@NotNull EventWriterBase.Event event);

  @NotNull String getSessionId();

  @NotNull String getLogId();

  @NotNull String getEventId();
}
