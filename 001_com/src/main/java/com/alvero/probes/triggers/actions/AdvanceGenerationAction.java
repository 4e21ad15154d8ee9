/*
 * Action with one text field, a generation description, preset to "Marked by trigger" and labelled
 * as optional.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.annotations.NotNull;
import com.alvero.probes.triggers.UiLabel;

public class AdvanceGenerationAction extends Action {
  @UiLabel("Generation description (optional)")
  @NotNull
  public String myDescription = "Marked by trigger";
}
