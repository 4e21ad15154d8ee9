/*
 * Abstract Event base that hands a timestamp to Event and leaves each subclass to give its text
 * through describe; the constructor is package-private, so only classes in this package extend it.
 */
package com.alvero.youmonitor.events;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;

public abstract class BaseEvent extends Event {
  public static final boolean ENABLED = false;
  
  BaseEvent(long time) {
    super(time);
  }

  @NotNull
  public final String getSummary() {
    throw new UnsupportedOperationException();
  }

  @NotNull
  @Override
  public final String getDisplayName() {
    throw new UnsupportedOperationException();
  }

  @NotNull
  public abstract String describe();
}
