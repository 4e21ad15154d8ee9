/*
 * Action bound to control shift W that closes the current run. The repository store is fixed at
 * construction, and the profiling session comes from each call's context; perform passes that
 * session to the store's finishRun.
 */
package com.alvero.youmonitor.actions;

import com.alvero.annotations.NotNull;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.youmonitor.RepositoryStore;
import com.alvero.youmonitor.eventdata.ProfilingSession;
import com.alvero.youmonitor.channels.ActionIds;

public final class CloseRepositoryAction extends AppAction {
  @NotNull private final RepositoryStore repository;

  public CloseRepositoryAction(@NotNull RepositoryStore repository) {
    this.repository = repository;
    setName("Close Repository{R}");
    setAcceleratorFromText("control shift W");
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    ProfilingSession session = context.require(ActionIds.PROFILING_SESSION);
    repository.finishRun(session);
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    // Only the session's presence is checked, and it is the same key that perform requires.
    setEnabled(context.has(ActionIds.PROFILING_SESSION));
  }
}
