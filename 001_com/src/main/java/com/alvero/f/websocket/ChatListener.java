/*
 * Callbacks from ChatInputStream. Both default methods only reject null, so implementers override
 * only what they need, and NO_LISTENERS is the shared empty array that removeListener compares by
 * identity.
 */
package com.alvero.f.websocket;

import org.jetbrains.annotations.NotNull;

public interface ChatListener {
  @NotNull
  ChatListener[] NO_LISTENERS = new ChatListener[0];

  default void onStreamOpen(@NotNull ChatInputStream stream) {
    if (stream == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }

  default void onStreamClose(@NotNull ChatInputStream stream) {
    if (stream == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
  }
}
