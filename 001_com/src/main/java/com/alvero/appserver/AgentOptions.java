/*
 * Lists the server profiles the profiler can integrate with and runs a console wizard that picks
 * one, asks for agent startup options step by step, then patches the server's startup file or, for
 * the generic profile, prints the JVM option to add by hand. runInteractiveSetup reads every
 * answer through ConsoleInput and records it on the chosen profile's options and settings. It then
 * hands the profile to integrateServer, which calls patchFile, getOutputFile and getSuccessMessage
 * in that order. isValidPortSpec checks the port step's input, and entering 0 at any numbered menu
 * ends the wizard.
 */
package com.alvero.appserver;

import com.alvero.Natives;
import com.alvero.ProfilerConfig;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.support.AddressUtils;
import com.alvero.support.ConsoleInput;
import com.alvero.support.CpuArch;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AgentOptions {

  /**
   * Printed after "Description: " in the wizard's high-level, thread, exception and delay steps.
   */
  public static final String DESC_HIGH_LEVEL =
      "Profile JSP/Servlet, SQL and non-SQL database requests, JPA calls, I/O operations and more.";
  public static final String DESC_THREADS =
      "Collect thread state and stack information.";
  public static final String DESC_EXCEPTIONS =
      "Enable exception events in the JVM and immediately start exception profiling.";
  public static final String DESC_PROFILER_DELAY =
      "Postpone start of telemetry collection to ensure the server successfully starts with the profiler.";

  /**
   * Each help array is joined with spaces into one paragraph under its numbered choice in the
   * wizard's listen step.
   */
  public static final @NotNull String[] LISTEN_LOCALHOST_HELP = new String[] {
      "Open the profiler agent socket on the IPv4 loopback network interface. Corresponds to the",
      "option \"listen=localhost\". The most commonly used loopback IP address is 127.0.0.1.",
      "This will disable a direct remote connection to the agent via <host>:<port>.",
      "Connection to the profiler agent will be possible via port forwarding e.g." +
      " an SSH tunnel."
  };

  public static final @NotNull String[] LISTEN_ALL_HELP = new String[] {
      "Open the profiler agent socket on all network interfaces. Corresponds to the " +
      "option \"listen=all\".",
      "A remote connection to the agent will be possible directly via <host>:<port>.",
      "Note that access to the port can be additionally restricted with a firewall."
  };

  public static final @NotNull String[] LISTEN_IP_HELP = new String[] {
      "Open the profiler agent socket on the specified IP address.",
      "Corresponds to the option \"listen=<IP>\"."
  };

  /** {@link #getServers} under the name of the server wizard. */
  public static @NotNull ConfigProfile[] getProfiles(boolean withTomcat) {
    return getServers(withTomcat);
  }

  /**
   * The list order is the menu order, since the wizard numbers entry n as index n-1; without
   * Tomcat there are 12 profiles with GenericServer last, and with Tomcat there are 14.
   */
  public static @NotNull ConfigProfile[] getServers(boolean withTomcat) {
    ArrayList<ConfigProfile> servers = new ArrayList<ConfigProfile>();
    servers.add(new GlassFish());
    servers.add(new JBoss());
    servers.add(new Jetty());
    servers.add(new OpenLiberty());
    servers.add(new Resin());
    servers.add(new TomcatStandalone());
    servers.add(new TomEEStandalone());

    // The two Tomcat option profiles sit between TomEEStandalone and WebLogic; the console wizard
    // passes false, so they never appear in its menu.
    if (withTomcat) {
      servers.add(new TomcatOption());
      servers.add(new TomEEOption());
    }

    servers.add(new WebLogic());
    servers.add(new WebSphere());
    servers.add(new WebSphereLiberty());
    servers.add(new WildFly());
    servers.add(new GenericServer());

    ConfigProfile[] ret = servers.toArray(new ConfigProfile[0]);

    if (ret == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return ret;
    }
  }

  /**
   * Returns the profile's success message only if patchFile reports the options were injected; an
   * IOException from any step is rewrapped as a SnapshotException, so callers handle one exception
   * type.
   */
  public static @NotNull String integrateServer(final @NotNull ConfigProfile server, final @NotNull File file) {
    if (server == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (file == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    {
      {
        try {
          boolean optionsInjected = server.patchFile(file);
          File outputFile = server.getOutputFile(file);
          // Executable permission is set before the injection check, so on non-Windows systems the
          // output file is touched even when it is about to be deleted.
          if (!ProfilerConfig.isWindows) {
            com.alvero.support.FileUtils.makeExecutable(outputFile);
          }

          // A false result means the script could not be patched, so the generated output is
          // deleted before the explanatory exception is thrown, leaving no half-made script
          // behind.
          if (!optionsInjected) {
            com.alvero.support.FileUtils.delete(outputFile);
            throw new SnapshotException(
              "Cannot create " + server.getDisplayName() + " startup script.\n" +
              "\n" +
              "The selected file is not a proper startup script for " + server.getDisplayName() + ",\n" +
              "is from unexpected version of the server, or is manually modified in the way that\n" +
              "prevents its further automatic modification.\n" +
              "\n" +
              "Please note that you can easily enable profiling manually as described\n" +
              "in the Help, section \"Enabling profiling manually\"."
            );
          }
        } catch (IOException e) {
          throw new SnapshotException("Cannot create startup script", e);
        }

        String ret = server.getSuccessMessage(file);

        if (ret == null) {
          throw new IllegalStateException("Method must not return null");
        } else {
          return ret;
        }
      }
    }
  }

  public static void runInteractiveSetup() {
    {
      String wrongNumberMsg = "The entered number is incorrect. Please re-enter.";

      int i;
      // Menu number n selects servers[n-1]; for example, entering 12 picks GenericServer, the last
      // of the 12 profiles.
      ConfigProfile[] servers = getServers(false);
      System.out.println("Choose server to integrate with:");

      for (i = 0; i < servers.length; ++i) {
        ConfigProfile server = servers[i];
        System.out.println(i + 1 + ") " + server.getDisplayName() + " " + server.getServerType().getVersionRange(false));
      }

      System.out.println("Enter number which corresponds to your server (0 to exit) and press Enter:");

      // Out-of-range numbers print the error and read again; 0 breaks out, and since nothing
      // follows this loop the method ends.
      while (true) {
        i = ConsoleInput.readInt();
        if (i == 0) {
          System.out.println("Exited");
          break;
        } else if (i >= 1 && i <= servers.length) {
          final ConfigProfile server = servers[i - 1];
          {
            // The question appears only when more than one architecture is supported; otherwise
            // server.settings is left unchanged. Choice 2 stores archs[1].
            CpuArch[] archs = CommandBuilder.getSupportedArchitectures();
            if (archs.length > 1) {
              int choice;
              System.out.println();
              System.out.println("Please specify the server\'s JVM architecture\'");
              System.out.println("Hint: If you are not sure what to choose, choose \"" + CpuArch.detect() +
                  "\". If with this choice the server does not start with profiling, re-run the integration and " +
                      "choose a different option.");

              // i is reused as a loop counter here; the selected profile is already held in
              // server, so overwriting i does not change the selection.
              for (i = 0; i < archs.length; ++i) {
                System.out.println(i + 1 + ") " + archs[i]);
              }

              while (true) {
                choice = ConsoleInput.readInt();
                if (choice == 0) {
                  System.out.println("Exited");
                  return;
                } else if (choice > 0 && choice <= archs.length) {
                  server.settings = archs[choice - 1];
                  break;
                } else {
                  System.out.println(wrongNumberMsg);
                }
              }
            }
          }

          File serverXml;
          // GenericServer needs no file, so serverXml stays null; it never reaches integrateServer
          // because the final branch checks GenericServer again.
          if (server instanceof GenericServer) {
            serverXml = null;
          } else {
            System.out.println(server.getDescriptionText());

            String path;
            // Empty lines are ignored without a message; only an existing path (or the end of input,
            // where readLine throws) ends this loop, and 0 is not an exit here.
            while (true) {
              path = ConsoleInput.readLine();
              if (!path.isEmpty()) {
                serverXml = new File(path);
                if (serverXml.exists()) {
                  break;
                }

                System.out.println("Sorry, file \"" + path + "\" does not exist");
              }
            }
          }

          // step starts at 0 and is incremented before use, so the first header reads "step 1 of
          // 7"; the wizard calls nextHeader exactly seven times.
          class StepCountingHelper {

            int step;

            public String nextHeader() {
              return "\nStartup options configuration: step " + ++step +
                  " of 7";
            }
          }

          StepCountingHelper helper = new StepCountingHelper();
          String disableToMinimize = "Disable to minimize profiling overhead.";
          System.out.println(helper.nextHeader());
          System.out.println("Enable high level profiling?");
          System.out.println("Description: " + DESC_HIGH_LEVEL);
          System.out.println(disableToMinimize);
          System.out.println("1) Enable");
          System.out.println("2) Disable");

          // Enable adds no option and Disable adds one; the next two steps follow the same
          // pattern.
          while (true) {
            i = ConsoleInput.readInt();
            if (i == 0) {
              System.out.println("Exited");
              return;
            } else if (i == 1) {
              break;
            } else if (i == 2) {
              server.options.addOption("probe_disable=*");
              break;
            } else {
              System.out.println(wrongNumberMsg);
            }
          }

          System.out.println(helper.nextHeader());
          System.out.println("Enable thread profiling?");
          System.out.println("Description: " + DESC_THREADS);
          System.out.println(disableToMinimize);
          System.out.println("1) Enable");
          System.out.println("2) Disable");

          while (true) {
            i = ConsoleInput.readInt();
            if (i == 0) {
              System.out.println("Exited");
              return;
            } else if (i == 1) {
              break;
            } else if (i == 2) {
              server.options.addOption("threads=off");
              break;
            } else {
              System.out.println(wrongNumberMsg);
            }
          }

          System.out.println(helper.nextHeader());
          System.out.println("Enable exception profiling?");
          System.out.println("Description: " + DESC_EXCEPTIONS);
          System.out.println(disableToMinimize);
          System.out.println("1) Enable");
          System.out.println("2) Disable");

          while (true) {
            i = ConsoleInput.readInt();
            if (i == 0) {
              System.out.println("Exited");
              return;
            } else if (i == 1) {
              break;
            } else if (i == 2) {
              server.options.addOption("exceptions=disable");
              break;
            } else {
              System.out.println(wrongNumberMsg);
            }
          }

          System.out.println(helper.nextHeader());
          System.out.println("Enable profiler delay?");
          System.out.println("Description: " + DESC_PROFILER_DELAY);
          System.out.println("1) Enable");
          System.out.println("2) Disable");

          // This step is the other way round: Enable adds delay=10000, and Disable adds nothing.
          while (true) {
            i = ConsoleInput.readInt();
            if (i == 0) {
              System.out.println("Exited");
              return;
            } else if (i == 1) {
              server.options.addOption("delay=10000");
              break;
            } else if (i == 2) {
              break;
            } else {
              System.out.println(wrongNumberMsg);
            }
          }

          // The header is built once before the loop, so a re-entry repeats the same step number
          // instead of advancing the counter.
          String header = helper.nextHeader();
          String otherOptions;

          while (true) {
            System.out.println(header);
            System.out.println("Please specify comma-separated list of additional startup options, or " +
                "press Enter for no additional options:");
            otherOptions = ConsoleInput.readLine();
            // Validate the options chosen so far together with the additional ones
            FileUtils merged = new FileUtils(server.options.toOptionString());
            merged.parseOptions(otherOptions);
            String invalidOptions = Natives.validateStartupOptions(merged.toOptionString());
            if (invalidOptions.isEmpty()) {
              break;
            }

            System.out.println("\n\n******* WARNING! *******\n\n");
            System.out.println("Invalid option: " + invalidOptions);
            System.out.println();
            System.out.println("There are invalid option(s) specified.");
            System.out.println("Re-enter the options.");
          }

          // The additional options are applied only here, after the merged set has passed
          // validation.
          server.options.parseOptions(otherOptions);
          header = helper.nextHeader();

          while (true) {
            System.out.println(header);
            System.out.println("Press Enter to use the default profiler agent port range 10001-10010 (recommended), or specify the profiler agent port (e.g. \"12345\") or a port range (e.g. \"12345-12399\"):");
            // The input is trimmed, so a line of spaces counts as empty and keeps the default
            // range without adding a port option.
            String portRangeStr = ConsoleInput.readLine().trim();

            if (portRangeStr.isEmpty()) {
              break;
            }

            // For example, "12345-12399" adds "port=12345-12399", while "12399-12345" is rejected
            // and asked for again.
            if (isValidPortSpec(portRangeStr)) {
              server.options.addOption("port=" + portRangeStr);
              break;
            }

            System.out.println("Error: please enter empty line or \"<port>\" or \"<port min>-<port max>\"");
          }

          System.out.println(helper.nextHeader());
          System.out.println("Restrict or allow remote profiling by choosing how the profiler agent port will be opened.");
          System.out.println("1) Recommended, most security.\n" + Strings.join(LISTEN_LOCALHOST_HELP, " ", false));
          System.out.println("2) Easy access.\n" + Strings.join(LISTEN_ALL_HELP, " ", false));
          System.out.println("3) Advanced.\n" + Strings.join(LISTEN_IP_HELP, " ", false));

          // Only choices 1 to 3 add a listen option; 0 leaves the wizard without integrating.
          while (true) {
            i = ConsoleInput.readInt();
            if (i == 0) {
              System.out.println("Exited");
              return;
            } else if (i == 1) {
              server.options.addOption("listen=localhost");
              break;
            } else if (i == 2) {
              server.options.addOption("listen=all");
              break;
            } else if (i == 3) {
              String address;
              // The inner loop rejects empty input and the outer loop rejects unresolvable
              // addresses. Neither accepts 0, so only a valid address (or the end of input) ends it.
              do {
                do {
                  System.out.println("Please enter the IP address of the network interface to bind the " +
                      "agent socket to:");
                  address = ConsoleInput.readLine().trim();
                  if (!address.isEmpty()) {
                    break;
                  }

                  System.out.println("Error: IP address should not be empty.");
                } while (true);

                if (AddressUtils.isValidHost(address)) {
                  server.options.addOption("listen=" + address);
                  break;
                }

                System.out.println("Error: you entered an invalid IP address or name.");
              } while (true);
              // Leaves the listen menu once the address option has been added.
              break;
            } else {
              System.out.println(wrongNumberMsg);
            }
          }

          // For GenericServer nothing is patched; the collected options are shown through
          // getJvmOptions so the user can add them by hand.
          if (server instanceof GenericServer) {
            System.out.println();
            System.out.println("To enable profiling in your Java application, add the following JVM option:");
            System.out.println();
            System.out.println(server.getJvmOptions());
            System.out.println();
            System.out.println("The way of adding the option depends on the application. This can be done:\n\n" +
                "- by editing the application's startup script\n" +
                "- by editing the application's configuration file\n" +
                "- via an administrative control panel, etc.\n" +
                "\n" +
                "If you have difficulties in finding how to specify the JVM options for your application,\n" +
                "please consult its documentation.\n");
          } else {
            // Failures are reported on the console and not rethrown: a SnapshotException prints
            // its message plus any cause's stack trace, and any other exception prints its own
            // stack trace.
            try {
              String message = integrateServer(server, serverXml);
              System.out.println(message);
            } catch (SnapshotException e) {
              System.out.println(e.getMessage());
              Throwable cause = e.getCause();
              if (cause != null) {
                cause.printStackTrace();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          // One server is handled per run, whether integration succeeded or not, so the selection
          // loop ends here.
          break;
        } else {
          System.out.println(wrongNumberMsg);
        }
      }

    }
  }

  // Accepts a single port "<port>" or a range "<min>-<max>", each port in 1..65535
  public static boolean isValidPortSpec(final @NotNull String portSpec) {
    if (portSpec == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    {
      {
        // Splits on "-": "8080" gives one part and is checked as a single port, "12345-12399"
        // gives two, and "1-2-3" gives three and is rejected.
        String[] parts = portSpec.split("-");
        if (parts.length != 1) {
          if (parts.length != 2) {
            return false;
          } else {
            Integer min = Strings.tryParseInt(parts[0]);
            if (min == null || min < 1 || min > 65535) {
              return false;
            }
            Integer max = Strings.tryParseInt(parts[1]);
            if (max == null || max < 1 || max > 65535) {
              return false;
            }
            // Equal bounds are allowed, so "8080-8080" is accepted as a one-port range.
            return max >= min;
          }
        } else {
          Integer port = Strings.tryParseInt(parts[0]);
          return port != null && port >= 1 && port <= 65535;
        }
      }
    }
  }

}
