/*
 * A Job with a replaceable action, Action2.EMPTY by default, and an appendable dependency list
 * that keeps duplicates. getDependencies returns the live list, so dependencies added later are
 * seen by any later scheduling.
 */
package com.alvero.task;

import com.alvero.util2.function.Action2;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SimpleJob implements Job {

    @NotNull
    private Action2 action = Action2.EMPTY;
     @NotNull
     private final ArrayList<Job> dependencies = new ArrayList<>();
  
     @Override
     public final void run() throws Exception {
        action.call();
    }
  
     @Override
     public final List<? extends Job> getDependencies() {
        return dependencies;
    }

    public final void addDependencies(@NotNull Job... jobs) {
        for (Job job : jobs) {
            dependencies.add(job);
        }
    }

    public final void setAction(@NotNull Action2 action) {
        this.action = action;
    }
}
