/*
 * Turns the type names "gradleTask" and "gradleBuild" into Gradle event objects: registerTypes
 * announces both names with their classes, and createEvent delegates to createNode, which builds a
 * GradleTask from the "path" attribute or a GradleBuild, and returns null for any other type.
 */
package com.alvero.youmonitor.gradle;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ItemFactory;
import com.alvero.youmonitor.attributes.Attributes;

import java.util.function.BiConsumer;

public class GradleFactory extends ItemFactory {
  @Override
  public void registerTypes(@NotNull BiConsumer to) {
    to.accept("gradleTask", GradleTask.class);
    to.accept("gradleBuild", GradleBuild.class);
  }
  
  @Nullable2
  public GradleNode createNode(@NotNull String type, @NotNull Attributes a, long start) {
    if ("gradleTask".equals(type)) {
      return new GradleTask(start, a.getString("path"));
    } else if ("gradleBuild".equals(type)) {
      return new GradleBuild(start);
    } else {
      return null;
    }
  }
  
  @Nullable2
  @Override
  public Event createEvent(@NotNull String type, @NotNull Attributes a, long start) {
    return this.createNode(type, a, start);
  }
}
