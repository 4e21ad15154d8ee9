/*
 * Action holding one message string, empty by default, marked with both UiLabel and UiLabelMessage
 * annotations.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.annotations.NotNull;
import com.alvero.probes.triggers.UiLabel;
import com.alvero.probes.triggers.UiLabelMessage;

public class AlarmAction extends Action {
  @NotNull
  @UiLabel("Message")
  @UiLabelMessage
  public String myMessage = "";
}
