/*
 * Plugs build events into event parsing. registerTypes maps the type name to the TeamCityBuild
 * class, and createEvent builds an event from the id and number attributes. createEvent returns
 * null for any other type.
 */
package com.alvero.youmonitor.teamcity;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ItemFactory;
import com.alvero.youmonitor.attributes.Attributes;

import java.util.function.BiConsumer;

public class TeamCityBuildFactory extends ItemFactory<Event> {
  @Override
  public void registerTypes(@NotNull BiConsumer<String, Class<? extends Event>> consumer) {
    consumer.accept("teamcityBuild", TeamCityBuild.class);
  }

  @Override
  @Nullable
  public Event createEvent(@NotNull String type, @NotNull Attributes attributes, long eventId) {
    // The id attribute is required, and the event id becomes the logId passed to Event.
    return BuildKeys.BUILD_TYPE.equals(type)?new TeamCityBuild(eventId, attributes.requireLong("id"), attributes.getString(BuildKeys.NUMBER)):null;
  }
}
