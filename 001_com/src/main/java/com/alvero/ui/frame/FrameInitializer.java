/*
 * Declares a setup hook taking a MainFrame whose default body does nothing.
 */
package com.alvero.ui.frame;

import org.jetbrains.annotations.NotNull;

public interface FrameInitializer {
  default void initFrame(@NotNull MainFrame frame) {
  }
}
