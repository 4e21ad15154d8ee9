/*
 * Base exception that also carries the AgentConnection it arose on, with an optional cause.
 */
package com.alvero.errors;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.websocket.AgentConnection;

public class ContextException extends BaseException {
  @NotNull
  private final AgentConnection context;

  public ContextException(@NotNull final AgentConnection context, @Nullable final Throwable cause) {
    super(cause);
    this.context = context;
  }

  /**
   * Final, so no subclass can change which connection is reported.
   */
  @NotNull
  public final AgentConnection getContext() {
    return context;
  }
}
