/*
 * Base type for the Bamboo build, job and stage records; its filter matches only instances of it.
 */
package com.alvero.youmonitor.bamboo;

import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.MeasurableRecord;

public abstract class BambooItem extends MeasurableRecord {
  public static final EventFilter BAMBOO_FILTER = record -> record instanceof BambooItem;

  BambooItem(long id) {
    super(id);
  }
}
