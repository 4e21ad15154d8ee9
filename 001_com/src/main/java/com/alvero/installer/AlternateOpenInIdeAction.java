/*
 * Variant of the open-in-IDE action on F8 that acts on the last resolved target instead of the
 * first. OpenInIdeGroup adds it only when exactly two targets remain.
 */
package com.alvero.installer;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;

import java.util.ArrayList;

public class AlternateOpenInIdeAction extends OpenInIdeAction {

  public AlternateOpenInIdeAction(@NotNull ServiceComponent session) {
    super(session);
    setName("Open in IDE (Alternate)");
    setDescription("<html>Open selected class, field, method in your IDE.<br>If there are two targets, opens the secondary one.</html>");
    setAcceleratorFromText("F8");
  }

  @Override
  @NotNull
  protected Target selectTarget(@NotNull ArrayList<Target> targets) {
    // With two targets this picks the secondary one; with a single target it matches the base
    // action.
    Target last = targets.getLast();
    return last;
  }

  @Override
  @NotNull
  protected String buildLabel(@NotNull ArrayList<Target> targets) {
    // Even the disabled, empty label keeps the suffix, so the two menu entries stay distinct.
    if (targets.isEmpty()) {
      return OPEN_IN_IDE_LABEL + " (Alternate)";
    }
    Target target = selectTarget(targets);
    String label = OPEN_IN_IDE_LABEL + SEPARATOR + target.describe();
    return label;
  }
}
