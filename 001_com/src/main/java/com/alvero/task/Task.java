/*
 * The contract shared by Job and TaskRunner: one unit of work plus the tasks that must finish
 * before it runs.
 */
package com.alvero.task;

import java.util.List;

public interface Task {
  void run();
  List<? extends Task> getDependencies();
}
