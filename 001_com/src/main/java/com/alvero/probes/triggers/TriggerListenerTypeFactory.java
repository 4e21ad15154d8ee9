/*
 * Turns a text of trigger definitions into listener objects. deserialize reads it line by line:
 * blank lines and lines starting with '#' are skipped, an unindented line is parsed by
 * Serialization.parse against the registered listener classes and starts a new listener, and a
 * line indented with a space becomes an action of the listener above it, read through the action
 * factory. Subclasses choose the listener classes by implementing the register hooks, which init
 * calls in a fixed order; init must run before deserialize so the class list is filled.
 */
package com.alvero.probes.triggers;

import com.alvero.annotations.NotNull;
import com.alvero.probes.triggers.actions.ActionTypeFactory;

import java.util.ArrayList;
import java.util.List;

public abstract class TriggerListenerTypeFactory<ActionType> {
  @NotNull
  private final ArrayList<Class<? extends TriggerListener>> myListenerClasses = new ArrayList<Class<? extends TriggerListener>>();

  @NotNull
  private final ActionTypeFactory<ActionType> myActionTypeFactory;

  public TriggerListenerTypeFactory(@NotNull ActionTypeFactory<ActionType> actionTypeFactory) {
    myActionTypeFactory = actionTypeFactory;
  }

  @NotNull
  public final ArrayList<? extends Class<? extends TriggerListener>> getListeners() {
    return myListenerClasses;
  }

  @NotNull
  public final List<TriggerListener<ActionType>> deserialize(@NotNull String text) {
    ArrayList<TriggerListener<ActionType>> result = new ArrayList<TriggerListener<ActionType>>();
    TriggerListener<ActionType> listener = null;
    for (String line : text.split("\n")) {
      String trimmedLine = line.trim();

      if (trimmedLine.startsWith("#") || trimmedLine.isEmpty()) {
        continue;
      }

      // The indent test uses the untrimmed line: a leading space marks an action, but a
      // tab-indented line falls to the else branch and is parsed as a new listener.
      if (line.startsWith(" ")) {
        // Action lines before the first listener, or after a line for which parse returned null,
        // are dropped because listener is null at that point.
        if (listener != null) {
          listener.addAction(trimmedLine, myActionTypeFactory);
        }
      } else {
        listener = Serialization.parse(trimmedLine, getListeners());
        if (listener != null) {
          result.add(listener);
        }
      }
    }
    return result;
  }

  protected final void registerListener(@NotNull Class<? extends TriggerListener> clazz) {
    myListenerClasses.add(clazz);
  }

  protected final void init() {
    registerMethodListener();
    registerTimerListener();
    registerCpuUsageListener();
    registerProcessMemoryUsageListener();
    registerHeapMemoryUsageListener();
    registerNonHeapMemoryUsageListener();
    registerJvmStartListener();
    registerJvmExitListener();
  }

  protected abstract void registerMethodListener();

  protected abstract void registerTimerListener();

  protected abstract void registerCpuUsageListener();

  protected abstract void registerProcessMemoryUsageListener();

  protected abstract void registerHeapMemoryUsageListener();

  protected abstract void registerNonHeapMemoryUsageListener();

  protected abstract void registerJvmStartListener();

  protected abstract void registerJvmExitListener();
}
