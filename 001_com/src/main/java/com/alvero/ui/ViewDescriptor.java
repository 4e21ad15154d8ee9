package com.alvero.ui;

import com.alvero.annotations.NotNull;

/** A view's help item: a MessageItem under the name the thread view binds it by. */
public final class ViewDescriptor extends MessageItem {
  /**
   * Both arguments go to MessageItem unchanged; this class adds no state.
   */
  public ViewDescriptor(@NotNull HelpText topic, @NotNull String label) {
    super(topic, label);
  }
}
