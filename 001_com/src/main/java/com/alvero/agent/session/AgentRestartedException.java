/*
 * A connection failure raised when a different profiler agent answers at the expected endpoint;
 * its message names that endpoint and points to a likely application restart.
 */
package com.alvero.agent.session;

import com.alvero.annotations.NotNull;
import com.alvero.support.net.ServerAddress;

public class AgentRestartedException extends ConnectionException {
    public AgentRestartedException(@NotNull ServerAddress newAgentEndpoint) {
        super("A different profiler agent is now listening at " + newAgentEndpoint + ".\n" +
                "The application has most likely been restarted.");
    }
}
