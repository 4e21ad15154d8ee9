/*
 * MessageException bound to the WsSession it concerns; the session is required and exposed
 * read-only through getCursor, while the cause may be null.
 */
package com.alvero.ssl.error;

import com.alvero.f.websocket.WsSession;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CursorException extends MessageException {
  private final @NotNull WsSession cursor;

  public CursorException(@NotNull WsSession cursor, @Nullable Throwable cause) {
    super(cause);
    this.cursor = cursor;
  }

  public final @NotNull WsSession getCursor() {
    return cursor;
  }
}
