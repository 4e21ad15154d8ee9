/*
 * Installs the native agent library for each supported platform through CommandLineBuilder and
 * returns the installed path, which InstructionsWriter puts into agent options. A failed install
 * is logged, and the user is asked in a loop to retry or give up, so a library locked by a running
 * process can be replaced once that process ends.
 */
package com.alvero.youmonitor.setup;

import com.alvero.agent.CommandLineBuilder;
import com.alvero.util.AgentPlatform;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.log.Log;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class AgentLoader {
  public static void installAllAgents() {
    for (AgentPlatform platform : CommandLineBuilder.getPlatforms()) {
      installAgent(platform);
    }
  }

  @NotNull
  public static String installAgent(@NotNull AgentPlatform platform) {
    String libPath = CommandLineBuilder.getAgentLibraryPath(platform);
    File libFile = new File(libPath);
    // Fails at once, without the retry dialog, when the packaged library file is missing.
    if (!libFile.isFile()) {
      throw new FileAccessException("Agent library " + libPath + " does not exist.\n\n"
        +"Try to re-install Acme Java Profiler.");
    }
    // Keep retrying until the library is updated or the user cancels
    for (;;) {
      try {
        return CommandLineBuilder.installAgentLibrary(platform);
      }
      catch (Exception e) {
        Log.error(e);
        final String retryMsg = "Retry";
        String cancelMsg = "Cancel";
        int selected = Dialogs.showOptionDialog(
          e.getMessage() + "\n\n"
          +"It may be locked by a running monitored process.\n\n"
          +"Please wait for its termination and press \""+retryMsg+"\".\n"
          +"To keep using the existing older agent version to monitor new processes press \""
          +cancelMsg+"\" (not recommended).\n",
          "Error - Acme Java Profiler 2024.9-b159", new String[]{retryMsg, cancelMsg}, 0,
          Dialogs.errorIcon()
        );
        // Retry is option 0, and any other result ends the loop with an exception.
        if (selected != 0) throw new FileAccessException("The agent library has not been updated");
      }
    }
  }
}
