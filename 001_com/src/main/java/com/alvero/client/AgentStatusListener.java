/*
 * Callback that receives both the previous and the new agent status.
 */
package com.alvero.client;

import com.alvero.annotations.NotNull;

public interface AgentStatusListener {
    void agentStatusChanged(@NotNull AgentStatus oldStatus, @NotNull AgentStatus newStatus);
}
