/*
 * Links the three Ant type tags to event classes for registration, and builds the matching event
 * from parsed attributes. createEvent forwards to createEvent2, which compares the tag against the
 * same three strings and returns null for any other tag.
 */
package com.alvero.youmonitor.ant;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ItemFactory;
import com.alvero.youmonitor.attributes.Attributes;
import com.alvero.youmonitor.attributes.MapAttribute;

import java.util.function.BiConsumer;

public class AntEventFactory extends ItemFactory {

  @Override
  public void registerTypes(@NotNull BiConsumer r) {
    r.accept("antBuild", AntBuildEvent.class);
    r.accept("antTarget", AntTarget.class);
    r.accept("antTask", AntTask.class);
  }

  @Nullable
  public AntEvent createEvent2(@NotNull String type, @NotNull Attributes attributes, long timestamp) {
    if ("antBuild".equals(type)) {
      return new AntBuildEvent(timestamp, attributes.getString("file"));
    }
    if ("antTarget".equals(type)) {
      return new AntTarget(timestamp, attributes.getString("name"), attributes.getStringOrNull("file"));
    }
    if ("antTask".equals(type)) {
      // The casts expect both the "attributes" and "expanded" values to be MapAttribute instances;
      // any other attribute kind throws ClassCastException here.
      return new AntTask(timestamp,
                         attributes.getString("name"),
                         (MapAttribute) attributes.getAttribute("attributes"),
                         (MapAttribute) attributes.getAttribute("expanded"));
    }
    // Null marks a tag that this factory does not build.
    return null;
  }

  @Nullable
  @Override
  public Event createEvent(@NotNull String x, @NotNull Attributes y, long time) {
    return createEvent2(x, y, time);
  }
}
