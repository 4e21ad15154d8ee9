package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ProgressIndicator;

/**
 * Work done against the profiler agent while a progress dialog is shown.
 */
@FunctionalInterface
public interface AgentTask<ReturnType> {

    /**
     * Runs on the progress dialog's worker; returning null is treated as cancellation by
     * AgentTaskRunner.call.
     */
    ReturnType run(@NotNull ProgressIndicator progress, @NotNull AgentTaskRunner runner);
}
