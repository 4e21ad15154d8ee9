/*
 * CursorException whose cause must be an IOException, tying an I/O failure to its WsSession.
 */
package com.alvero.ssl.error;

import com.alvero.f.websocket.WsSession;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public final class CursorIoException extends CursorException {
  public CursorIoException(@NotNull WsSession cursor, @NotNull IOException cause) {
    super(cursor, cause);
  }
}
