/*
 * Ties an IOException to the AgentConnection it happened on; the message stays null unless
 * setMessage is called.
 */
package com.alvero.errors;

import com.alvero.annotations.NotNull;
import com.alvero.websocket.AgentConnection;

import java.io.IOException;

final public class ContextIoException extends ContextException {
  public ContextIoException(@NotNull final AgentConnection context, @NotNull final IOException cause) {
    super(context, cause);
  }
}
