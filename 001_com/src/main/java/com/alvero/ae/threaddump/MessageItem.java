package com.alvero.ae.threaddump;

import com.alvero.annotations.NotNull;
import com.alvero.ui.RichText;

/**
 * A tree node that holds rich text.
 */
public final class MessageItem extends StackFrame {
  /**
   * Created once and changed in place; callers edit the returned instance instead of replacing it.
   */
  private final @NotNull RichText state = new RichText();

  public @NotNull RichText getState() {
    return state;
  }

  public @NotNull RichText getBuilder() { return state; }
}
