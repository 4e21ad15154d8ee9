/*
 * Connection-bound exception with no cause, whose content is a text message set at construction.
 */
package com.alvero.errors;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions;
import com.alvero.websocket.AgentConnection;

final public class MessageException extends ContextException {
  public MessageException(@NotNull final AgentConnection context, @NotNull final String message) {
    super(context, null);
    setMessage(message);
  }

  @NotNull
  public String getMessageText() {
    // The constructor sets a non-null message, so this check fails only if setMessage later set it
    // to null.
    return Preconditions.requireNonNull(getMessage());
  }
}
