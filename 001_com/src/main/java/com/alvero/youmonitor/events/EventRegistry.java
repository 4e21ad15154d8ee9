/*
 * Maps event identifiers to record classes: registerTypes hands four id-to-class pairs to the
 * caller's consumer, while create builds no instance and returns null for every id.
 */
package com.alvero.youmonitor.events;

import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.EventFactory;
import com.alvero.youmonitor.attributes.Attributes;

import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EventRegistry extends EventFactory<MeasurableRecord> {
  @Override
  public void registerTypes(@NotNull BiConsumer<String, Class<? extends MeasurableRecord>> consumer) {
    consumer.accept("shutdownExit", ShutdownExitEvent.class);
    consumer.accept("processStart", ProcessStartEvent.class);
    consumer.accept("run", RunEvent.class);
    consumer.accept("threadStart", ThreadStartEvent.class);
  }

  @Override
  public @Nullable MeasurableRecord create(
      @NotNull String id, @NotNull Attributes attributes, long timestamp) {
    // Returns null regardless of id, attributes or timestamp, so callers must handle a null
    // record.
    return null;
  }
}
