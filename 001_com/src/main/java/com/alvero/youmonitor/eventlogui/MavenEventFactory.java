/*
 * Turns Maven log elements into event objects. registerTypes announces five element names with
 * their classes, and createItem builds the matching MavenItem from the element's attributes and
 * timestamp. createEvent is the entry point the base factory calls, and it only forwards to
 * createItem.
 */
package com.alvero.youmonitor.eventlogui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ItemFactory;
import com.alvero.youmonitor.attributes.Attributes;

import java.util.function.BiConsumer;

public class MavenEventFactory extends ItemFactory {

  @Override
  public void registerTypes(@NotNull BiConsumer registry) {
    // The names registered here must match the strings tested in createItem, or a registered
    // element comes back as null.
    registry.accept("mavenSession", MavenSession.class);
    registry.accept("mavenProject", MavenProjectRecord.class);
    registry.accept("mavenMojo", MavenExecutionRecord.class);
    registry.accept("mavenFork", MavenFork.class);
    registry.accept("mavenForkedProject", MavenForkedProject.class);
  }

  @Nullable2
  public MavenItem createItem(@NotNull String type, @NotNull Attributes attrs, long timestamp) {
    if ("mavenSession".equals(type)) {
      // The session receives both dir and path, and MavenSession decides which one it keeps.
      return new MavenSession(timestamp,
              attrs.getString("goals"),
              attrs.getString("dir"),
              attrs.getString("path"));
    }
    if ("mavenProject".equals(type)) {
      return new MavenProjectRecord(timestamp,
              attrs.getString("name"),
              attrs.getString("path"),
              attrs.getString("group"),
              attrs.getString("artifact"),
              attrs.getString("ver"));
    }
    if ("mavenMojo".equals(type)) {
      return new MavenExecutionRecord(timestamp,
              attrs.getString("plugin"),
              attrs.getString("goal"),
              attrs.getString("phase"),
              attrs.getString("id"));
    }
    if ("mavenFork".equals(type)) {
      // Fork and forked-project records read no attributes and keep only the timestamp.
      return new MavenFork(timestamp);
    }
    if ("mavenForkedProject".equals(type)) {
      return new MavenForkedProject(timestamp);
    }
    // Any other element name yields null, which the return annotation allows.
    return null;
  }

  @Nullable2
  @Override
  public Event createEvent(@NotNull String elementName, @NotNull Attributes attrs, long timestamp) {
    return createItem(elementName, attrs, timestamp);
  }
}
