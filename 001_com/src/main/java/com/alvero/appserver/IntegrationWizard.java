/*
 * Runs a console dialog that sets up the profiler agent for a server launch. It first warns when
 * the install path contains spaces. The user then picks a server generator, a JVM architecture and
 * an input file, and walks through seven numbered option steps that add agent options to that
 * generator's agentOptions. At the end it either prints the JVM option for the user to add by hand
 * (generic entry) or calls createStartupScript, which asks the generator to patch the file and
 * turns any failure into a FileAccessException. In every numbered menu, 0 exits and any other
 * out-of-range number asks again.
 */
package com.alvero.appserver;

import com.alvero.AgentSettings;
import com.alvero.Natives;
import com.alvero.tools.CommandLineBuilder;
import com.alvero.util2.ConsoleInput;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.util2.JvmArchitecture;
import com.alvero.util2.NetworkAddressValidator;
import com.alvero.support.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IntegrationWizard {
    public static final String HIGH_LEVEL_DESCRIPTION =
        "Profile JSP/Servlet, SQL and non-SQL database requests, JPA calls, I/O operations and more.";
    public static final String THREAD_DESCRIPTION = "Collect thread state and stack information.";
    public static final String EXCEPTION_DESCRIPTION =
        "Enable exception events in the JVM and immediately start exception profiling.";
    public static final String DELAY_DESCRIPTION =
        "Postpone start of telemetry collection to ensure the server successfully starts with the profiler.";

    /**
     * Help lines for the loopback choice; the console step joins them with single spaces into one
     * paragraph.
     */
    @NotNull
    public static final String[] LOOPBACK_HELP = new String[] {"Open the profiler agent socket on the loopback network interface. Corresponds to the",
        "option \"listen=localhost\". The most commonly used loopback IP address is 127.0.0.1 for IPv4",
        "and ::1 for IPv6. This will disable a direct remote connection to the agent via <host>:<port>.",
        "Connection to the profiler agent will be possible via port forwarding e.g. an SSH tunnel."};

    @NotNull
    public static final String[] ALL_INTERFACES_HELP = new String[] {"Open the profiler agent socket on all network interfaces. Corresponds to the option \"listen=all\".",
        "A remote connection to the agent will be possible directly via <host>:<port>.",
        "Note that access to the port can be additionally restricted with a firewall."};

    @NotNull
    public static final String[] SPECIFIC_IP_HELP =
        new String[] {"Open the profiler agent socket on the specified IP address.", "Corresponds to the option \"listen=<IP>\"."};

    /**
     * Builds a new array on each call, in the order the console menu numbers them (index + 1). The
     * two placeholder generators are added only when enableEclipse is true, and the generic entry
     * is always last.
     */
    @NotNull
    public static ScriptGenerator[] getServerTypes(boolean enableEclipse) {
        ArrayList<ScriptGenerator> list = new ArrayList<ScriptGenerator>();
        list.add(new GlassFishConfig());
        list.add(new JBossConfig());
        list.add(new JettyIntegration());
        list.add(new OpenLibertyIntegration());
        list.add(new ResinIntegration());
        list.add(new TomcatStartupScript());
        list.add(new TomEEStartupScript());
        if (enableEclipse) {
            list.add(new TomcatPlaceholderScript());
            list.add(new TomEEPlaceholderScript());
        }
        list.add(new WebLogicStartupScript());
        list.add(new WebSphereConfig());
        list.add(new WebSphereLibertyConfig());
        list.add(new WildFlyConfig());
        list.add(new GenericServerConfig());

        return list.toArray(new ScriptGenerator[0]);
    }

    /**
     * The generator writes its own output inside patchFile. A false return means the input was not
     * accepted, so the output location is deleted before the user-facing exception is thrown. An
     * IOException is wrapped with its cause so callers can print the trace. The success message is
     * built only after a successful patch.
     */
    @NotNull
    public static String createStartupScript(@NotNull ScriptGenerator generator, @NotNull File file) {
        try {
            boolean success = generator.patchFile(file);
            File outFile = generator.getOutputFile(file);
            if (!success) {
                FileUtils.deleteFile(outFile);

                throw new FileAccessException("Cannot create " + generator.getDisplayName() + " "
                    + "startup script.\n\n" + "The selected file is not a proper startup script for "
                    + generator.getDisplayName() + ",\n"
                    + "is from unexpected version of the server, or is manually modified in the way that\nprevents its further automatic modification.\n\n"
                    + "Please note that you can easily enable profiling manually as described\n"
                    + "in the Help, section \"Enabling profiling manually\".");
            }
        } catch (IOException ex) {
            throw new FileAccessException("Cannot create startup script", ex);
        }

        return generator.getSuccessMessage(file);
    }

    /**
     * Returns null when install checks are skipped or when the absolute install directory has no
     * space character. Otherwise it returns a multi-line warning that includes the path; any
     * single space in any path segment is enough to trigger it.
     */
    @Nullable
    public static String getSpacesInPathWarning() {
        if (AgentSettings.skipInstallChecks) {
            return null;
        }
        String absolutePath = CommandLineBuilder.getInstallDir().getAbsolutePath();

        if (!absolutePath.contains(" ")) {
            return null;
        }

        return "The profiler is installed to a directory with spaces in its name:\n" + absolutePath + "\n\n" +
            "This can cause problems integrating with some servers.\n\n" +
            "It is strongly recommended that you re-install the profiler\n" +
            "to a directory without space characters in its name, and\n" +
            "then repeat the integration.";
    }

    /**
     * Every numbered prompt returns from the whole method on 0, so exiting before the last step
     * writes no file. Options go into generator.agentOptions as each step completes. Free-text
     * prompts (file path, options, port, IP address) offer no 0 exit and loop until they get an
     * accepted value.
     */
    public static void runInteractiveSetup() {
        final String incorrectInput = "The entered number is incorrect. Please re-enter.";

        String warning = getSpacesInPathWarning();
        if (warning != null) {
            System.out.println("\n\n******* WARNING! *******\n\n");
            System.out.println(warning);
            System.out.println("0) Exit and re-install (recommended)");
            System.out.println("1) Continue anyway (NOT recommended)");

            // Only 0 (quit) and 1 (continue despite the warning) end this loop; any other number
            // asks again.
            while (true) {
                int i = ConsoleInput.readInt();
                if (i == 0) {
                    System.out.println("Exited");
                    return;
                }
                if (i == 1) {
                    break;
                }
                System.out.println(incorrectInput);
            }
        }

        // Passing false keeps the placeholder generators out of the console menu, so the numbering
        // shown below matches this array.
        ScriptGenerator[] serverTypes = getServerTypes(false);

        System.out.println("Choose server to integrate with:");

        for (int i = 0; i < serverTypes.length; i++) {
            ScriptGenerator type = serverTypes[i];
            System.out.println((i + 1) + ") " + type.getDisplayName() + " " +
                type.getServerType().getVersionRange(false));
        }

        System.out.println("Enter number which corresponds to your server (0 to exit) and press Enter:");

        ScriptGenerator generator;

        while (true) {
            int i = ConsoleInput.readInt();
            if (i == 0) {
                System.out.println("Exited");
                return;
            }
            // Menu numbers are 1-based. With the twelve entries built for false, input 12 selects
            // serverTypes[11], the generic entry, while 13 or -1 asks again.
            if (i < 1 || i > serverTypes.length) {
                System.out.println(incorrectInput);
                continue;
            }
            generator = serverTypes[i - 1];
            break;
        }

        JvmArchitecture[] jvmTypes = CommandLineBuilder.getArchitectures();
        // The architecture question appears only when more than one architecture is available;
        // otherwise generator.settings keeps whatever value the generator already had.
        if (jvmTypes.length > 1) {
            System.out.println();
            System.out.println("Please specify the server's JVM architecture'");
            System.out.println("Hint: If you are not sure what to choose, choose \"" + JvmArchitecture.getDefaultArchitecture() + "\". " +
                               "If with this choice the server does not start with profiling, re-run the integration and choose a different option.");
            for (int i = 0; i < jvmTypes.length; i++) {
                System.out.println((i + 1) + ") " + jvmTypes[i]);
            }

            while (true) {
                int i = ConsoleInput.readInt();
                if (i == 0) {
                    System.out.println("Exited");
                    return;
                }
                if (i > 0 && i <= jvmTypes.length) {
                    generator.settings = jvmTypes[i - 1];
                    break;
                }
                System.out.println(incorrectInput);
            }
        }

        File file;
        // The generic entry writes no file, so no path is asked for and file stays null; file is
        // read only in the non-generic branch at the end.
        if (generator instanceof GenericServerConfig) {
            file = null;
        } else {
            System.out.println(generator.getFilePrompt());

            while (true) {
                String input = ConsoleInput.readLine();
                // Blank input is ignored without a message, and a path that does not exist asks
                // again. Only existence is checked here; whether the file is usable is decided
                // later by patchFile.
                if (input.isEmpty()) {
                    continue;
                }

                file = new File(input);
                if (file.exists()) {
                    break;
                }

                System.out.println("Sorry, file \"" + input + "\" does not exist");
            }
        }

        // Local counter that numbers the step headers. The total of 7 is written into the text, so
        // adding or removing a step below means changing that number too.
        class StepCountingHelper {
            int stepIndex;

            public String nextHeader() {
                stepIndex++;
                return "\nStartup options configuration: step " + stepIndex + " of 7";
            }
        }
        StepCountingHelper stepCountingHelper = new StepCountingHelper();

        String disableHint = "Disable to minimize profiling overhead.";

        System.out.println(stepCountingHelper.nextHeader());
        System.out.println("Enable high level profiling?");
        System.out.println("Description: " + HIGH_LEVEL_DESCRIPTION);
        System.out.println(disableHint);
        System.out.println("1) Enable");
        System.out.println("2) Disable");
        while (true) {
            int i = ConsoleInput.readInt();
            if (i == 0) {
                System.out.println("Exited");
                return;
            }
            if (i == 1) {
                break;
            }

            if (i == 2) {
                // Only disabling adds an option here; choosing 1 leaves agentOptions unchanged.
                // The thread and exception steps follow the same pattern.
                generator.agentOptions.addOption("probe_disable=*");
                break;
            }
            System.out.println(incorrectInput);
        }

        System.out.println(stepCountingHelper.nextHeader());
        System.out.println("Enable thread profiling?");
        System.out.println("Description: " + THREAD_DESCRIPTION);
        System.out.println(disableHint);
        System.out.println("1) Enable");
        System.out.println("2) Disable");
        while (true) {
            int i = ConsoleInput.readInt();
            if (i == 0) {
                System.out.println("Exited");
                return;
            }

            if (i == 1) {
                break;
            }
            if (i == 2) {
                generator.agentOptions.addOption("threads=off");
                break;
            }
            System.out.println(incorrectInput);
        }

        System.out.println(stepCountingHelper.nextHeader());
        System.out.println("Enable exception profiling?");
        System.out.println("Description: " + EXCEPTION_DESCRIPTION);
        System.out.println(disableHint);
        System.out.println("1) Enable");
        System.out.println("2) Disable");
        while (true) {
            int i = ConsoleInput.readInt();
            if (i == 0) {
                System.out.println("Exited");
                return;
            }

            if (i == 1) {
                break;
            }
            if (i == 2) {
                generator.agentOptions.addOption("exceptions=disable");
                break;
            }
            System.out.println(incorrectInput);
        }

        System.out.println(stepCountingHelper.nextHeader());
        System.out.println("Enable profiler delay?");
        System.out.println("Description: " + DELAY_DESCRIPTION);
        System.out.println("1) Enable");
        System.out.println("2) Disable");
        while (true) {
            int i = ConsoleInput.readInt();
            if (i == 0) {
                System.out.println("Exited");
                return;
            }
            if (i == 1) {
                // This step is the reverse of the three before it: enabling is what adds an
                // option, and disabling adds nothing.
                generator.agentOptions.addOption("delay=10000");
                break;
            }
            if (i == 2) {
                break;
            }
            System.out.println(incorrectInput);
        }

        // The header is computed once, outside the loop, so a re-prompt after a validation error
        // repeats the same step number instead of moving the counter on.
        String optionsHeader = stepCountingHelper.nextHeader();
        String options;
        while (true) {
            System.out.println(optionsHeader);
            System.out.println("Please specify comma-separated list of additional startup options, or " +
                "press Enter for no additional options:");
            options = ConsoleInput.readLine();
            // Validation runs on a throwaway copy that holds the options collected so far plus the
            // new input, so rejected input never reaches generator.agentOptions. An empty string
            // from the validator means the options are accepted.
            AgentOptions allOptions = new AgentOptions(generator.agentOptions.joinOptions());
            allOptions.addOptions(options);
            String error = Natives.validateStartupOptions(allOptions.joinOptions());
            if (error.isEmpty()) {
                break;
            }
            System.out.println("\n\n******* WARNING! *******\n\n");
            System.out.println("Invalid option: " + error);
            System.out.println();
            System.out.println("There are invalid option(s) specified.");
            System.out.println("Re-enter the options.");
        }
        // Only input that has passed validation is added to the real option set.
        generator.agentOptions.addOptions(options);

        String portHeader = stepCountingHelper.nextHeader();
        while (true) {
            System.out.println(portHeader);
            System.out
                .println("Press Enter to use the default profiler agent port range 10001-10010 (recommended), or specify the profiler agent port (e.g. \"12345\") or a port range (e.g. \"12345-12399\"):");

            String line = ConsoleInput.readLine().trim();

            // An empty line adds no port option, which leaves the default range named in the
            // prompt.
            if (line.isEmpty()) {
                break;
            }

            // For example, "12345-12399" passes and becomes port=12345-12399, while "12399-12345"
            // or "70000" fails and asks again.
            if (!isValidPortSpec(line)) {
                System.out.println("Error: please enter empty line or \"<port>\" or \"<port min>-<port max>\"");
                continue;
            }

            generator.agentOptions.addOption("port=" + line);
            break;
        }

        System.out.println(stepCountingHelper.nextHeader());
        System.out.println("Restrict or allow remote profiling by choosing how the profiler agent port will be opened.");
        System.out.println("1) Recommended, most security.\n" + StringUtils.join(LOOPBACK_HELP, " ", false));
        System.out.println("2) Easy access.\n" + StringUtils.join(ALL_INTERFACES_HELP, " ", false));
        System.out.println("3) Advanced.\n" + StringUtils.join(SPECIFIC_IP_HELP, " ", false));

        while (true) {
            int i = ConsoleInput.readInt();
            if (i == 0) {
                System.out.println("Exited");
                return;
            }

            if (i == 1) {
                generator.agentOptions.addOption("listen=localhost");
                break;
            } else if (i == 2) {
                generator.agentOptions.addOption("listen=all");
                break;
            } else if (i == 3) {
                // Choice 3 stays in this inner loop until a non-empty value that
                // NetworkAddressValidator accepts; the break after it then leaves the outer choice
                // loop.
                while (true) {
                    System.out.println("Please enter the IP address of the network interface to bind the agent socket to:");
                    String v = ConsoleInput.readLine().trim();
                    if (v.isEmpty()) {
                        System.out.println("Error: IP address should not be empty.");
                        continue;
                    }

                    if (NetworkAddressValidator.isValidAddress(v)) {
                        generator.agentOptions.addOption("listen=" + v);
                        break;
                    }

                    System.out.println("Error: you entered an invalid IP address or name.");
                    continue;
                }
                break;
            }
            System.out.println(incorrectInput);
        }

        // For the generic entry, the built JVM option string is printed for manual use instead of
        // being written to a file.
        if (generator instanceof GenericServerConfig) {
            System.out.println();
            System.out.println("To enable profiling in your Java application, add the following JVM option:");
            System.out.println();
            System.out.println(generator.getJvmOptionsValue());
            System.out.println();
            System.out.println("The way of adding the option depends on the application. This can be done:\n" +
                "\n" +
                "- by editing the application's startup script\n" +
                "- by editing the application's configuration file\n" +
                "- via an administrative control panel, etc.\n" +
                "\n" +
                "If you have difficulties in finding how to specify the JVM options for your application,\n" +
                "please consult its documentation.\n");
        } else {
            // FileAccessException messages are user-facing text and are printed as they are, with
            // the wrapped cause's stack trace when there is one; any other exception only gets its
            // stack trace printed.
            try {
                String message = createStartupScript(generator, file);
                System.out.println(message);
            } catch (FileAccessException ex) {
                System.out.println(ex.getMessage());
                Throwable ex2 = ex.getCause();
                if (ex2 != null) {
                    ex2.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts either a single port or "min-max", with both ends in 1..65535 and max >= min. For
     * example, "100-100" is valid because the ends may be equal, "0" fails the range check, and
     * "1-2-3" splits into three parts and is rejected.
     */
    public static boolean isValidPortSpec(@NotNull String s) {
        String[] parts = s.split("-");
        if (parts.length == 1) {
            Integer p = StringUtils.parseIntegerOrNull(parts[0]);
            return p != null && p >= 1 && p <= 65535;
        }
        if (parts.length == 2) {
            Integer p1 = StringUtils.parseIntegerOrNull(parts[0]);
            if (p1 == null || p1 < 1 || p1 > 65535) {
                return false;
            }
            Integer p2 = StringUtils.parseIntegerOrNull(parts[1]);
            if (p2 == null || p2 < 1 || p2 > 65535) {
                return false;
            }
            return p2 >= p1;
        }
        return false;
    }
}
