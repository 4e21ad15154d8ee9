/*
 * CursorException with no cause that carries a text message instead; requireMessage returns it and
 * throws NullPointerException if it was later cleared through setMessage.
 */
package com.alvero.ssl.error;

import com.alvero.f.websocket.WsSession;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class CursorMessageException extends CursorException {
  public CursorMessageException(@NotNull WsSession cursor, @NotNull String message) {
    super(cursor, null);
    setMessage(message);
  }

  public @NotNull String requireMessage() {
    return Objects.requireNonNull(getMessage());
  }
}
