/*
 * Common base for Bamboo events; BAMBOO_MATCHER accepts any event that is a BambooEntity.
 */
package com.alvero.youmonitor.bamboo;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;

public abstract class BambooEntity extends Event {
  public static final EventFilter BAMBOO_MATCHER = event -> event instanceof BambooEntity;

  BambooEntity(long id) {
    super(id);
  }
}
