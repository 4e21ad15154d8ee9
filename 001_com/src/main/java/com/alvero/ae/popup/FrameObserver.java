/*
 * Callback that receives a frame; the default does nothing.
 */
package com.alvero.ae.popup;

import com.alvero.annotations.NotNull;

public interface FrameObserver {
  default void onFrameEvent(@NotNull PopupHost appFrame) {}
}
