/*
 * A mutable Task that runs one configurable action and holds a list of tasks to be run before it.
 */
package com.alvero.task;

import com.alvero.annotations.NotNull;
import com.alvero.support.function.Action;

import java.util.ArrayList;
import java.util.List;

import lombok.val;

public final class Job implements Task {
  /**
   * Starts as Action.EMPTY, so run always has an action to call even when setAction is never used.
   */
  private @NotNull Action action = Action.EMPTY;

  private final @NotNull ArrayList<Task> dependencies = new ArrayList<>();
  
  
  @Override
  public void run() {
    action.call();
  }

  @Override
  public List<? extends Task> getDependencies() {
    // Returns the live list, so dependencies added later are visible to any caller holding it.
    return dependencies;
  }
  
  public void addDependencies(final @NotNull Task... tasks) {
    for (val t : tasks) {
      dependencies.add(t);
    }
  }

  public void setAction(final @NotNull Action action) {
    this.action = action;
  }
}
