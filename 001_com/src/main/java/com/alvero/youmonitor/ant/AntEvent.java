/*
 * Common base for Ant events; antFilter accepts this class and every subclass, and the
 * package-private constructor keeps subclasses in this package.
 */
package com.alvero.youmonitor.ant;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;

public abstract class AntEvent extends Event {

  public static final EventFilter antFilter = event -> event instanceof AntEvent;

  AntEvent(long startTime) {
    super(startTime);
  }
}
