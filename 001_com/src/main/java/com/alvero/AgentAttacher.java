/*
 * Command-line tool that attaches a native agent to a running JVM by process id through the Attach
 * API and reports the outcome only through the process exit code. Every step is logged to the
 * attach file logger. main checks the arguments, attachAgent does the attach and load, and a
 * watchdog thread ends the process if loading hangs. Exit codes are 33 for bad arguments, 31 when
 * the attach library is missing, 34 for a load failure, 40 when the agent returns 101, 35 on
 * timeout and 0 on success.
 */
package com.alvero;

import com.sun.tools.attach.AgentInitializationException;
import com.sun.tools.attach.VirtualMachine;
import com.alvero.annotations.NotNull;
import com.alvero.support.FileLogger;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.support.log.Throwables;

/**
 * Usage: AgentAttacher &lt;PID&gt; &lt;agent full path&gt; [agent options]
 * <p>
 * Attaches agent to the JVM with the given PID. All messages go to the attach logger.
 */
final class AgentAttacher {

  public static void main(String[] args) {
    // The PID and the agent path are required; a third argument is passed to the agent unchanged.
    if (args.length != 2 && args.length != 3) {
      log("Use: PID path_to_agent [startup_options]");
      exit(33);
      return;
    }
    String pidString = args[0];
    Integer pid = Strings.parseInteger(pidString);
    if (pid == null) {
      log("PID is not a number: " + pidString);
      exit(33);
      return;
    }
    log("PID: " + pidString);

    String agentPath = args[1];
    log("path_to_agent: " + agentPath);

    String startupOptions = args.length == 3 ? args[2] : "";
    log("startupOptions: " + startupOptions);

    attachAgent(pid, agentPath, startupOptions);
  }

  private static void attachAgent(int pid, String agentPath, String startupOptions) {
    try {
      VirtualMachine vm = VirtualMachine.attach(Integer.toString(pid));
      log("VirtualMachine: " + vm);
      try {
        log("Waiting the agent to load...");
        // Exits the process if loading the agent hangs
        Thread statusChecker = new Thread(() -> {
          int timeoutSeconds = 30;
          try {
            Thread.sleep(timeoutSeconds * InstantUtils.MILLIS_PER_SECOND);
          } catch (InterruptedException ignored) {}
          log("Timeout: VirtualMachine.loadAgentPath() has not finished in " + timeoutSeconds + " seconds...");
          exit(35);
        }, "Agent status checker");
        // Daemon, so the watchdog alone never keeps the JVM alive; after a successful load, the
        // exit(0) below ends the process while the watchdog is still sleeping.
        statusChecker.setDaemon(true);
        statusChecker.start();

        vm.loadAgentPath(agentPath, startupOptions);

        log("OK (loadAgentPath successfully finished)");
      } finally {
        vm.detach();
      }
    } catch (UnsatisfiedLinkError e) {
      log("Attach native library failed to load: " + Throwables.stackTraceOf(e));
      // Calls System.exit directly, so unlike the other paths no "exit:" line is logged for this
      // code.
      System.exit(31);
    } catch (AgentInitializationException e) {
      int returnValue = e.returnValue();
      log("Cannot attach profiler agent to JVM: AgentInitializationException, return value=" + returnValue);
      log(Throwables.stackTraceOf(e));
      // Only agent return value 101 maps to exit code 40; any other value, such as 1, gives 34.
      if (returnValue == 101) {
        exit(40);
      } else {
        exit(34);
      }
    } catch (Throwable e) {
      log(Throwables.stackTraceOf(e));
      exit(34);
    }
    exit(0);
  }

  private static void log(@NotNull String s) {
    logger.log(s);
  }

  private static final FileLogger logger =
      new FileLogger("Attach", SystemProperties.getBoolean("yjp.attach.use.SimpleLogger", false));

  private static void exit(int exitCode) {
    log("exit: " + exitCode);
    System.exit(exitCode);
  }
}
