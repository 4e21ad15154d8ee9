package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.ui.AnalysisProgress;

/**
 * Task which sends commands to and receives replies from the agent running in the profiled
 * application.
 */
@FunctionalInterface
public interface ProfilerTask<ReturnType> {
    /**
     * Sends commands to and receives replies from the agent running in the profiled application.
     *
     * @return result of the task
     */
    ReturnType run(@NotNull AnalysisProgress progress, @NotNull AgentCommandRunner runner);
}
