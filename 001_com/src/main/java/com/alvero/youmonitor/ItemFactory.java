/*
 * Base for factories that register event names with their classes and build an event from a name,
 * parsed attributes and start time; createEvent may return null.
 */
package com.alvero.youmonitor;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.youmonitor.attributes.Attributes;

import java.util.function.BiConsumer;

public abstract class ItemFactory<E extends Event> {
  protected ItemFactory() {
  }

  public abstract void registerTypes(@NotNull BiConsumer<String, Class<? extends Event>> registry);

  public abstract @Nullable2 E createEvent(@NotNull String eventName, @NotNull Attributes attributes, long startTime);
}
