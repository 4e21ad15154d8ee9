package com.alvero.agent.session;

import com.alvero.annotations.NotNull;
import com.alvero.support.net.ServerAddress;

/**
 * Raised on reconnect when the endpoint answers but is a different agent instance than before.
 */
public class AgentMismatchException extends ConnectionException {

  /**
   * This is a ConnectionException, so callConnected rethrows it unchanged and this message is kept
   * as written.
   */
  public AgentMismatchException(final @NotNull ServerAddress agentAddress) {
    super("A different profiler agent is now listening at " + agentAddress
        + ".\nThe application has most likely been restarted.");
  }
}
