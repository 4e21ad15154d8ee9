/*
 * Unchecked exception whose getMessage ignores the cause: it returns only the text stored through
 * setMessage or setDetailMessage, so the message stays null until set, even when a cause exists.
 */
package com.alvero.ssl.error;

import org.jetbrains.annotations.Nullable;

/** Runtime exception whose message is set separately from its cause. */
public class MessageException extends RuntimeException {
  private @Nullable String myMessage;

  public MessageException(@Nullable Throwable cause) {
    super(cause);
  }

  @Override
  public @Nullable String getMessage() {
    return myMessage;
  }

  public void setMessage(@Nullable String myMessage) {
    this.myMessage = myMessage;
  }

  public void setDetailMessage(@Nullable String message) { setMessage(message); }
}
