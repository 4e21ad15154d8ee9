/*
 * Base trigger listener holding a generic action list, an optional limit on how often it fires and
 * a private count of firings. serialize writes a header line from the public fields through
 * Serialization, then one indented line per action. The private count is never written.
 */
package com.alvero.probes.triggers;

import com.alvero.annotations.NotNull;
import com.alvero.probes.triggers.actions.ActionTypeFactory;

import java.util.ArrayList;

public class TriggerListener<ActionType> {
  @UiLabel("Invocation number limit (-1 for unlimited)")
  public int myMaxTriggerCount = -1;

  private int myTriggerCount;

  private final @NotNull ArrayList<ActionType> myActions = new ArrayList<ActionType>();

  @NotNull
  public ArrayList<ActionType> getActions() {
    return myActions;
  }

  public void onActionsCompleted() {
    // The count only grows when a limit is set, so an unlimited listener's count stays zero.
    if (myMaxTriggerCount != -1) myTriggerCount++;
  }

  public void addAction(@NotNull String description, @NotNull ActionTypeFactory<ActionType> factory) {
    ActionType action = factory.deserialize(description);
    if (action != null) myActions.add(action);
  }

  protected final boolean isTriggerCountExceeded() {
    return myMaxTriggerCount != -1 && myTriggerCount >= myMaxTriggerCount;
  }

  @NotNull
  public String serialize() {
    StringBuilder builder = new StringBuilder();
    builder.append(Serialization.serialize(this));
    builder.append('\n');
    // A two-space indent marks action lines below the listener header.
    Serialization.serialize(builder, getActions(), "  ");
    return builder.toString();
  }
}
