/*
 * Base of the Maven records. MAVEN_FILTER passes only MavenItem instances, and the package-private
 * constructor keeps subclasses in this package.
 */
package com.alvero.youmonitor.eventlogui;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;

public abstract class MavenItem extends Event {

  public static final EventFilter MAVEN_FILTER = event -> event instanceof MavenItem;

  MavenItem(long startTime) {
    super(startTime);
  }
}
