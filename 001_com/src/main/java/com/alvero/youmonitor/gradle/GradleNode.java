/*
 * Common base for Gradle build and task events, with a filter that accepts any GradleNode.
 */
package com.alvero.youmonitor.gradle;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;

public abstract class GradleNode extends Event {
  public static final EventFilter GRADLE_NODE_FILTER =
      item -> item instanceof GradleNode;
  
  GradleNode(long start) {
    super(start);
  }
}
