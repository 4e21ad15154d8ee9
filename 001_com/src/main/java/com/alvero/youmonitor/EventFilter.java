/*
 * Decides per event whether it is accepted; ACCEPT_ALL accepts every event.
 */
package com.alvero.youmonitor;

import com.alvero.annotations.NotNull;

public interface EventFilter {
  public boolean acceptEvent(@NotNull Event event);

  public static final EventFilter ACCEPT_ALL = event -> true;
}
