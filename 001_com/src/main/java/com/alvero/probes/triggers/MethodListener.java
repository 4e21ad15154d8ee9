/*
 * Trigger listener for method invocations that sorts its actions into three lists, for entry,
 * normal return and exception, by a prefix on each action's text. addAction strips the prefix and
 * lets the factory build the action, and it drops null results and text with no known prefix.
 * serialize writes the base listener text first and then each list under its own prefix. Helper
 * methods find or remove RecordMethodInvocationAction entries in those lists.
 */
package com.alvero.probes.triggers;

import com.alvero.annotations.NotNull;
import com.alvero.probes.triggers.actions.ActionTypeFactory;
import com.alvero.probes.triggers.actions.RecordMethodInvocationAction;

import java.util.ArrayList;

@UiLabel("Method Invocation")
public class MethodListener<ActionType> extends TriggerListener<ActionType> {
  @UiLabelMethodPattern
  @UiLabel("Method pattern")
  public String myMethodPattern = "class : method ( parameters )";

  @UiLabelInstanceOf
  @UiLabel("Instance of class or interface (optional):")
  public String myInstanceOf = "";

  /**
   * These public boolean fields are written by the base serialize through Serialization, e.g.
   * myFillThis becomes the pair fillThis=true.
   */
  @UiLabel("The object for which the method is called ('this')")
  public boolean myFillThis = true;

  @UiLabel("Method parameters")
  public boolean myFillParams = true;

  @UiLabel("Method return value")
  public boolean myFillReturnValue = true;

  /**
   * Prefixes are matched with a case-sensitive startsWith on the trimmed description.
   */
  private static final @NotNull String ON_ENTER_PREFIX = "onenter:";
  private static final @NotNull String ON_RETURN_PREFIX = "onreturn:";
  private static final @NotNull String ON_EXCEPTION_PREFIX = "onexception:";

  /**
   * The getters return these lists directly, so a caller that changes a returned list changes this
   * listener.
   */
  protected final @NotNull ArrayList<ActionType> myOnEnterActions = new ArrayList<ActionType>();
  protected final @NotNull ArrayList<ActionType> myOnReturnActions = new ArrayList<ActionType>();
  protected final @NotNull ArrayList<ActionType> myOnExceptionActions = new ArrayList<ActionType>();

  public MethodListener() {
  }

  @Override
  public final void onActionsCompleted() {
    // It is final and always throws, so this listener never advances the base trigger count
    // through this method.
    throw new UnsupportedOperationException();
  }

  @Override
  public void addAction(@NotNull String description, @NotNull ActionTypeFactory<ActionType> factory) {
    // The prefix test and the remainder both use the trimmed text, since the text serialize writes
    // begins with two spaces.
    String descriptionTrimmed = description.trim();
    if (descriptionTrimmed.startsWith(ON_ENTER_PREFIX)) {
      // The remainder keeps the space that serialize puts after the colon, e.g. "onenter: X a=1"
      // passes " X a=1" to the factory.
      ActionType action = factory.deserialize(descriptionTrimmed.substring(ON_ENTER_PREFIX.length()));
      if (action != null) myOnEnterActions.add(action);
    } else if (descriptionTrimmed.startsWith(ON_RETURN_PREFIX)) {
      ActionType action = factory.deserialize(descriptionTrimmed.substring(ON_RETURN_PREFIX.length()));
      if (action != null) myOnReturnActions.add(action);
    } else if (descriptionTrimmed.startsWith(ON_EXCEPTION_PREFIX)) {
      ActionType action = factory.deserialize(descriptionTrimmed.substring(ON_EXCEPTION_PREFIX.length()));
      if (action != null) myOnExceptionActions.add(action);
    }
  }

  @NotNull
  @Override
  public String serialize() {
    StringBuilder builder = new StringBuilder();
    builder.append(super.serialize());
    Serialization.serialize(builder, getOnEnterActions(), "  " + ON_ENTER_PREFIX + " ");
    Serialization.serialize(builder, getOnReturnActions(), "  " + ON_RETURN_PREFIX + " ");
    Serialization.serialize(builder, getOnExceptionActions(), "  " + ON_EXCEPTION_PREFIX + " ");
    return builder.toString();
  }

  @NotNull
  public ArrayList<ActionType> getOnEnterActions() {
    return myOnEnterActions;
  }

  @NotNull
  public ArrayList<ActionType> getOnReturnActions() {
    return myOnReturnActions;
  }

  @NotNull
  public ArrayList<ActionType> getOnExceptionActions() {
    return myOnExceptionActions;
  }

  /**
   * Removes only the first match, so any later RecordMethodInvocationAction in the same list
   * stays.
   */
  private void removeRecordMethodInvocationAction(ArrayList<? extends ActionType> actions) {
    int index = findRecordMethodInvocationAction(actions);
    if (index != -1) actions.remove(index);
  }

  public void removeRecordMethodInvocationActions() {
    removeRecordMethodInvocationAction(getOnEnterActions());
    removeRecordMethodInvocationAction(getOnReturnActions());
    removeRecordMethodInvocationAction(getOnExceptionActions());
  }

  /**
   * Only the on-enter list is checked, so a match that sits only in the return or exception list
   * gives false.
   */
  public boolean hasRecordMethodInvocationActions() {
    return findRecordMethodInvocationAction(getOnEnterActions()) != -1;
  }

  /**
   * Returns the index of the first element that is an instance of RecordMethodInvocationAction, or
   * -1 for an empty list or one with no match.
   */
  public int findRecordMethodInvocationAction(@NotNull ArrayList<? extends ActionType> actions) {
    for (int i = 0; i < actions.size(); i++) {
      if (actions.get(i) instanceof RecordMethodInvocationAction) return i;
    }
    return -1;
  }
}
