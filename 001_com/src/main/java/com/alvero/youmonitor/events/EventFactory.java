/*
 * Tells the item factory which Event class goes with each type key, handing four name-to-class
 * pairs to the consumer it is given.
 */
package com.alvero.youmonitor.events;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ItemFactory;
import com.alvero.youmonitor.attributes.Attributes;

import java.util.function.BiConsumer;

public class EventFactory extends ItemFactory<Event> {
  @Override
  public void registerTypes(@NotNull BiConsumer<String, Class<? extends Event>> consumer) {
    consumer.accept("shutdownExit", ShutdownExitEvent.class);
    consumer.accept("processStart", ProcessStartEvent.class);
    consumer.accept("run", RunEvent.class);
    consumer.accept("threadStart", ThreadStartEvent.class);
  }

  @Override
  @Nullable
  public Event createEvent(@NotNull String type, @NotNull Attributes attributes, long time) {
    return null;
  }
}
