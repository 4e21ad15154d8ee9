package com.alvero.probes;

/**
 * Told by {@link WindowsProcessHelper} when a child process on Windows has exited.
 */
public interface WindowsProcessExitListener {
  /**
   * Called at most once per registered pid, on the polling thread, with the exit code the agent
   * reported.
   */
  void processExited(int exitCode);
}
