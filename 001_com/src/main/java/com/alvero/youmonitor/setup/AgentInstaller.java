/*
 * Installs the agent library for each supported CPU architecture, letting the user retry when an
 * install fails. resolveAgentPath first checks that the bundled library file exists. It then calls
 * CommandBuilder.installAgent in a loop until that returns a path or the user gives up.
 * installAgents runs the same check and install for every architecture and discards the returned
 * paths.
 */
package com.alvero.youmonitor.setup;

import com.alvero.agentpath.CommandBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.ag.log.Logger2;
import com.alvero.support.CpuArch;
import com.alvero.support.Dialogs;
import com.alvero.support.SnapshotException;

import java.io.File;

public final class AgentInstaller {
  public static void installAgents() {
    for (CpuArch arch : CommandBuilder.getSupportedArchitectures()) {
      resolveAgentPath(arch);
    }
  }

  @NotNull
  public static String resolveAgentPath(@NotNull CpuArch arch) {
    String path = CommandBuilder.getAgentPath(arch);
    // A missing source library fails at once with a reinstall hint, before any install attempt or
    // retry dialog.
    if (!new File(path).isFile()) {
      throw new SnapshotException("Agent library " + path + " does not exist.\n\n"
          + "Try to re-install Acme Java Profiler.");
    }
    while (true) {
      try {
        return CommandBuilder.installAgent(arch);
      } catch (Exception e) {
        Logger2.error(e);
        final String cancel = "Cancel";
        final String retry = "Retry";

        // Button index 0 is Retry, so any other result from the dialog leaves the loop and ends in
        // the exception below.
        if (Dialogs.showDialog(
              e.getMessage() + "\n"
            + "\n"
            + "It may be locked by a running monitored process.\n"
            + "\n"
            + "Please wait for its termination and press \"" + retry + "\"."
            + "\n"
            + "To keep using the existing older agent version to monitor new processes press \"" + cancel + "\" (not recommended).\n",
            "Error - Acme Java Profiler 2026.3.171",
            new String[]{retry, cancel},
            0,
            Dialogs.errorIcon()) != 0) {
          break;
        }
      }
    }

    // Reached only when the user declines to retry, so callers see the failed update as a
    // SnapshotException.
    throw new SnapshotException("The agent library has not been updated");
  }
}
