/*
 * Signals, as a connection error, that another agent now answers at the given address, naming that
 * address in its message.
 */
package com.alvero.control;

import com.alvero.util2.net.SitePage;

import org.jetbrains.annotations.NotNull;

public class AgentChangedException extends ConnectionException {

    public AgentChangedException(@NotNull SitePage agentAddress) {
        super("A different profiler agent is now listening at " + agentAddress
                + ".\nThe application has most likely been restarted.");
    }
}
