/*
 * Callback contract taking the previous and the new AgentStatus together.
 */
package com.alvero.agent.session;

import com.alvero.annotations.NotNull;

public interface AgentStatusListener {

  void agentStatusChanged(final @NotNull AgentStatus oldStatus, final @NotNull AgentStatus newStatus);

}
