/*
 * Callback handed both the previous and the new AgentStatus on a status change.
 */
package com.alvero.control;

import org.jetbrains.annotations.NotNull;

public interface AgentStatusListener {
    
    void agentStatusChanged(@NotNull AgentStatus oldStatus, @NotNull AgentStatus newStatus);
}
