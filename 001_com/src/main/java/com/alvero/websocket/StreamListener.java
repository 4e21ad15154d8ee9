/*
 * Callbacks a FrameInputStream invokes on new data and on end of stream; both default to doing
 * nothing.
 */
package com.alvero.websocket;

import com.alvero.annotations.NotNull;

public interface StreamListener {
  /**
   * Shared empty array, compared by identity in removeListener.
   */
  @NotNull StreamListener[] NO_LISTENERS = new StreamListener[0];

  default void onDataAvailable(final @NotNull FrameInputStream inputStream) {
  }

  default void onEndOfStream(final @NotNull FrameInputStream inputStream) {
  }
}
