/*
 * Action with message text and an output target that defaults to stdout; the one-argument
 * constructor sets only the message and leaves the output at stdout.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.annotations.NotNull;
import com.alvero.probes.triggers.UiLabel;
import com.alvero.probes.triggers.UiLabelMessage;

public class PrintMessageAction extends Action {
  @UiLabelMessage
  @UiLabel("Message text")
  @NotNull
  public String myMessage = "";

  @UiLabel("Output file path, or one of 'stdout', 'stderr', 'messages', 'agentlog'")
  @NotNull
  public String myOutput = "stdout";

  public PrintMessageAction() {
  }

  public PrintMessageAction(@NotNull String message) {
    myMessage = message;
  }
}
