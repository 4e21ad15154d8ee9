/*
 * Ctrl+W action that closes the current profiling session by removing its database from the agent
 * registry; prepare enables it only while the context has a current session, which is what lets
 * perform use that session without a null check.
 */
package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.context.Sessions;
import com.alvero.annotations.NotNull;
import com.alvero.sessions.AgentRegistry;

public final class CloseSessionAction extends AppAction {
  @NotNull
  private final AgentRegistry sessionManager;

  public CloseSessionAction(@NotNull AgentRegistry sm) {
    sessionManager = sm;
    setName("Close Profiling Session{f}");
    setDescription("Disconnect from profiled application");
    setAcceleratorFromText("control W");
  }

  @Override
  public void perform(@NotNull ActionContext ac) {
    sessionManager.removeSession(Sessions.current(ac).getDatabase());
  }

  @Override
  public void prepare(@NotNull ActionContext ac) {
    setEnabled(Sessions.current(ac) != null);
  }
}
