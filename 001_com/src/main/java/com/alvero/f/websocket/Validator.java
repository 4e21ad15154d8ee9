/*
 * Hook for checking a Transport against a ConnectionState; the default body does nothing.
 */
package com.alvero.f.websocket;

import com.alvero.websocket.ConnectionState;
import org.jetbrains.annotations.NotNull;

public interface Validator {
  /** Does nothing by default. */
  default void validate(@NotNull Transport request, @NotNull ConnectionState context) {}
}
