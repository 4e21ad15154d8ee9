/*
 * Holds the dev tools switch, kept as the "apps.dev-tools" flag in the given registry and off by
 * default, and tests single processes against it. A process passes at once when the switch is on
 * or it reports an agent. Otherwise its command line and executable name are checked against a
 * fixed list of names and markers, and this process on this host is also rejected.
 */
package com.alvero.ak.apps;

import com.alvero.AgentSettings;
import com.alvero.Natives;
import com.alvero.attach.ProcessInfo;
import com.alvero.prefs.ConfigFlag;
import com.alvero.registry.PreferenceStore;

import org.jetbrains.annotations.NotNull;

class DevToolsFilter {
    @NotNull
    private final ConfigFlag settings;

    public DevToolsFilter(@NotNull PreferenceStore registry) {
        this.settings = new ConfigFlag(registry, "apps.dev-tools", false);
    }

    void setDevToolsEnabled(boolean isEnabled) {
        this.settings.set(isEnabled);
    }

    boolean isDevToolsEnabled() {
        return this.settings.get();
    }

    /**
     * On Windows the name must equal the expected one, ignoring case. Elsewhere the 4-character
     * ".exe" suffix is dropped and the rest is compared case-sensitively: "idea.exe" becomes
     * "idea", which matches both "idea" and "idea64", while a name shorter than the prefix fails.
     */
    private static boolean matchesExecutableName(@NotNull String executableName, @NotNull String expected) {
        if (!AgentSettings.IS_WINDOWS) {
            // Outside Windows the name is compared as a prefix, without the ".exe" suffix
            return executableName.regionMatches(0, expected, 0, expected.length() - ".exe".length());
        }

        return executableName.equalsIgnoreCase(expected);
    }

    /**
     * Returns true when the switch is on or the process reports an agent, checked before either
     * name is read.
     */
    boolean isExcludedProcess(@NotNull ProcessInfo processInfo) {
        if (this.isDevToolsEnabled()) {
            return true;
        }
        if (processInfo.hasAgent()) {
            return true;
        }
        // Command-line markers are matched anywhere with contains, while executable names use
        // exact equals, startsWith prefixes or matchesExecutableName.
        String commandLine = processInfo.getCommandLine();
        String executableName = processInfo.getExecutableName();

        // Based on a blacklist:
        if (!commandLine.startsWith("com.alvero.Attach") && !executableName.equals("yjp")
                && !executableName.equals("yjp-remote-attach.jar")
                && !executableName.equals("yjp.jar")
                && !executableName.equals("alvero")
                && !executableName.equals("alvero.jar")
                && !executableName.startsWith("com.alvero.Attach")
                && !executableName.startsWith("com.alvero.Main")
                && !executableName.startsWith("AlveRo_Java_Profiler_")


                && !commandLine.contains("Contents/MacOS/idea")
                && !commandLine.contains("com.intellij.database.remote.RemoteJdbcServer")    // JetBrains IntelliJ IDEA
                && !commandLine.contains("com.intellij.idea.Main")
                && !commandLine.contains("com.intellij.rt.ant.execution.AntMain2")
                && !commandLine.contains("org.gradle.launcher.daemon.bootstrap.GradleDaemon")
                && !commandLine.contains("org.jetbrains.idea.maven.server.RemoteMavenServer") // JetBrains Maven
                && !commandLine.contains("org.jetbrains.jps.cmdline.Launcher") // JetBrains
                && !commandLine.contains("org.jetbrains.kotlin.daemon.KotlinCompileDaemon")
                && !commandLine.contains("org.jetbrains.plugins.scala.nailgun.NailgunRunner")

                && !matchesExecutableName(executableName, "clion.exe")
                && !matchesExecutableName(executableName, "clion64.exe")
                && !matchesExecutableName(executableName, "idea.exe")
                && !matchesExecutableName(executableName, "idea64.exe")
                && !matchesExecutableName(executableName, "jetbrains-toolbox.exe")
                && !matchesExecutableName(executableName, "rider.exe")
                && !matchesExecutableName(executableName, "rider64.exe")

                && !executableName.startsWith("IntelliJIdea201")


                && !commandLine.contains("org.eclipse.equinox.launcher")    // Eclipse
                && !matchesExecutableName(executableName, "eclipse.exe")
                && !executableName.equals("Eclipse")

                && !commandLine.contains("oracle.ide.osgi.boot.JDeveloper")// Oracle


                && !commandLine.contains("org.netbeans.Main")    // NetBeans
                && !matchesExecutableName(executableName, "netbeans.exe")
                && !matchesExecutableName(executableName, "netbeans64.exe")

                && !matchesExecutableName(executableName, "jmc.exe")

                && !matchesExecutableName(executableName, "jconsole.exe")

                && !commandLine.contains("sbt-launch.jar")   // sbt


                && !matchesExecutableName(executableName, "MemoryAnalyzer.exe")
                ) {
            // The current process on this host is not listed
            return processInfo.getPid() != LocalApplications.pid || !Natives.matchHostId(processInfo.getHostId(), true);
        }

        // Reached only when at least one entry of the list matched.
        return false;
    }
}
