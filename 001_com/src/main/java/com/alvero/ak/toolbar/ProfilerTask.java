/*
 * Work that AgentTaskRunner runs with the dialog's progress model and with the runner itself.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ProgressModel;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ProfilerTask<ReturnType> {

  ReturnType run(@NotNull ProgressModel progressHandle, @NotNull AgentTaskRunner taskRunner);
}
