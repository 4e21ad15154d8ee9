/*
 * Runs a console attach flow: it picks a target PID, either from the argument or by listing local
 * JVMs and prompting, attaches the agent through AttachHelper, then waits for the agent to listen
 * and prints its host and port. Each failure prints a message and exits with status 1, while
 * entering 0 at a prompt returns quietly. The listing and the prompt both use ownPid, so this
 * process is neither shown nor accepted.
 */
package com.alvero.attach;

import com.alvero.Natives;
import com.alvero.annotations.Nullable;
import com.alvero.connection.AgentSession;
import com.alvero.support.AgentEndpoint;
import com.alvero.support.ConsoleInput;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class AttachTool {
  /**
   * Read once when the class loads and shared by the listing and the PID prompt.
   */
  private static final int ownPid = Natives.getPid();

  public static void attach(@Nullable String pidArg, @Nullable String optionsArg) {
    // The attach library is needed only for listing JVMs, so an explicit PID skips this check and
    // the listing.
    if (pidArg == null && !JvmLister.isAvailable()) {
      System.out.println("Cannot start: attach.jar is not in the classpath");
      System.exit(1);
      return;
    }

    int pid;
    String options;
    if (pidArg != null) {
      Integer parsedPid = Strings.parseInteger(pidArg);
      if (parsedPid == null) {
        System.out.println("PID should be a number");
        System.exit(1);
        // The return after each System.exit lets the compiler see that pid and options are
        // definitely assigned wherever execution continues.
        return;
      }
      pid = parsedPid;
      options = optionsArg;
    } else {
      List<ProcessInfo2> jvmList = enumerateJvms();
      AttachTarget target = chooseTarget(jvmList);
      // Null means the user entered 0 to exit, so nothing is attached and the exit status stays
      // normal.
      if (target == null) {
        return;
      }
      pid = target.pid;
      options = target.options;
    }

    System.out.println(
      "Attaching to process " + pid + (Strings.isEmpty(options) ? " using default options" : " using options " + Strings.quote(options)));

    AgentSession session = AttachHelper.attach(pid, options, null, null, false);
    if (session.hasError()) {
      System.out.flush();
      System.err.flush();
      System.out.println(
        "\n" +
        session.getErrorMessage() +
        "\n\n" +
        "Solution: start JVM with the profiler agent instead of attaching it to a running JVM:\n" +
        "https://docs.example/java-profiler/2026.3/help" + "/agent.jsp");
      System.exit(1);
      return;
    }

    // When this property is true the tool stops right after attaching and does not wait for the
    // agent to start.
    if (SystemProperties.getBoolean("yjp.attach.wizard.skip.process.check", false)) {
      System.out.println("The profiler agent has attached.");
      return;
    } else {
      System.out.println("The profiler agent has attached. Waiting while it initializes...");
    }

    final int timeoutSeconds = 10;
    // Null means no endpoint for this PID appeared within timeoutSeconds.
    AgentEndpoint endpoint = AttachHelper.waitForAgent(timeoutSeconds, pid);
    if (endpoint == null) {
      System.out.println(
        "\n" +
        "Sorry, the profiler agent has not been detected after waiting for " + timeoutSeconds + " seconds.\n" +
        "Please check whether the process " + pid + " is still running.\n" +
        "Also check log file <process " + pid + "'s user's home>" + File.separatorChar + ".yjp" + File.separatorChar +
        "log" + File.separatorChar + pid + ".log for errors."
      );
      System.exit(1);
      return;
    }

    System.out.println("The agent is loaded and is listening on " + endpoint.getHost() + ":" + endpoint.getPort());
    System.out.println("Now you can connect to it from the profiler UI.");
  }

  /**
   * Loops until it can return a target or the user enters 0. A PID missing from jvmList is still
   * accepted, because only a listed JVM can show an agent already loaded; a listed one with an
   * agent is refused and the user is asked again.
   */
  private static AttachTarget chooseTarget(List<ProcessInfo2> jvmList) {
    System.out.println("Enter PID of the application you want to attach (0 to exit) and press Enter:");
    for (;;) {
      int pid = ConsoleInput.readInt();
      if (pid == 0) {
        System.out.println("Exited");
        return null;
      }

      if (pid < 1) {
        System.out.println("PID number is incorrect. Please re-enter.");
        continue;
      }

      if (pid == ownPid) {
        System.out.println("Cannot profile the profiler UI instance itself.");
        continue;
      }

      ProcessInfo2 processInfo = null;
      for (ProcessInfo2 jvm : jvmList) {
        if (jvm.getPid() == pid) {
          processInfo = jvm;
          break;
        }
      }

      if (processInfo != null && processInfo.hasAgent()) {
        System.out.println("Agent already loaded, agent port is " + processInfo.getAgentPort());
        continue;
      }

      for (;;) {
        System.out.println("Please specify comma-separated list of startup options, or press Enter for default options (recommended):");
        String options = ConsoleInput.readLine();
        // An empty string means the options passed validation, so they are returned exactly as
        // typed.
        String error = Natives.validateStartupOptions(options);
        if (!error.isEmpty()) {
          System.out.println("\n\n******* WARNING! *******\n\n");
          System.out.println("Invalid option: " + error);
          System.out.println();
          System.out.println("1) Re-enter the options (recommended)");
          System.out.println("2) Ignore and continue (profiled application may not start)");
          // 0 exits, 1 breaks to the continue below and asks for options again, 2 accepts the
          // invalid options; any other number repeats this menu.
          for (;;) {
            int key = ConsoleInput.readInt();
            if (key == 0) {
              System.out.println("Exited");
              return null;
            }
            if (key == 1) {
              break;
            } else if (key == 2) {
              return new AttachTarget(pid, options);
            } else {
              System.out.println("Entered number is incorrect. Please re-enter.");
            }
          }
          continue;
        }

        return new AttachTarget(pid, options);
      }
    }
  }

  private static final class AttachTarget {
    public final int pid;
    /**
     * Nullable because the argument path passes optionsArg through unchanged.
     */
    @Nullable public final String options;

    public AttachTarget(int pid, @Nullable String options) {
      this.pid = pid;
      this.options = options;
    }
  }

  /**
   * Prints any warnings from JvmLister, then a table of the JVMs found. The current process is
   * left out of the table but stays in the returned list, where chooseTarget rejects it by PID.
   */
  private static List<ProcessInfo2> enumerateJvms() {
    System.out.println("Enumerating running JVMs with " + new File(SystemProperties.ATTACH_JAR.getPath()).getAbsolutePath());
    JvmLister jvmLister = new JvmLister();
    ArrayList<String> warnings = new ArrayList<>();
    List<ProcessInfo2> jvmList = jvmLister.listJvms(warnings);

    for (String warning : warnings) {
      System.out.println("*** Warning ***\n" + warning);
    }

    if (jvmList.isEmpty()) {
      System.out.println("No running JVMs found.\n");
    } else {
      System.out.println("Running JVMs:");
      System.out.println();
      System.out.format("%-32s |%6s| %-32s\n", "Name", "PID", "Profiler Agent");
      System.out.println(Strings.repeat('-', 32) + " |" + Strings.repeat('-', 6) + "|" + Strings.repeat('-', 32));
      for (ProcessInfo2 processInfo : jvmList) {
        if (ownPid == processInfo.pid) {
          continue;
        }

        System.out.format(
          "%-32s |%6d| %-36s\n",
          processInfo.getAppPath(),
          processInfo.pid,
          processInfo.hasAgent() ? ("Loaded, agent port is " + processInfo.getAgentPort()) : "Not loaded"
        );
      }
      System.out.println();
    }

    return jvmList;
  }
}
