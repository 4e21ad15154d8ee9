/*
 * Decides which JVM processes the application tree lists. When the persisted "apps.dev-tools"
 * preference is on, every process is accepted. Otherwise a process with an agent is always
 * accepted, and the rest are hidden when they match this application's own launchers and jars, a
 * list of development tool launcher classes, build daemons and executables, or the current process
 * itself. The alias methods give the same preference and test under the names the tree model
 * calls.
 */
package com.alvero.ae.applist;

import com.alvero.Natives;
import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;
import com.alvero.attach.ProcessInfo2;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.PreferenceStore;

class AttachableProcessFilter {

    /**
     * Stored under "apps.dev-tools" with default false, so development tools are hidden until the
     * user turns them on.
     */
    @NotNull
    private final BooleanPreference attachSettings;

    public AttachableProcessFilter(@NotNull PreferenceStore preferenceStore) {
        attachSettings = new BooleanPreference(preferenceStore, "apps.dev-tools", false);
    }

    void setShowDevTools(boolean value) {
        attachSettings.setValue(value);
    }

    boolean isShowDevTools() {
        return attachSettings.getValue();
    }

    /** The names the application tree uses: showing all is showing the development tools too. */
    boolean isShowAll() { return isShowDevTools(); }

    void setShowFiltered(boolean value) { setShowDevTools(value); }

    boolean acceptsAll() { return isShowDevTools(); }

    /**
     * Same test as `isAttachable`.
     */
    boolean accepts(@NotNull ProcessInfo2 vm) { return isAttachable(vm); }

    /**
     * On Windows the whole path is compared ignoring case, so "IDEA64.EXE" matches "idea64.exe".
     * Elsewhere the comparison is case-sensitive over exe.length() - 4 characters: "idea64.exe"
     * checks the first 6 characters "idea64", so "idea64.sh" matches, and a path shorter than that
     * prefix never matches.
     */
    private static boolean matchesExecutable(@NotNull String appPath, @NotNull String exe) {
        if (ProfilerConfig.isWindows) {
            return appPath.equalsIgnoreCase(exe);
        } else {
            // Outside Windows the path must start with the executable name without ".exe"
            return appPath.regionMatches(0, exe, 0, exe.length() - ".exe".length());
        }
    }

    /**
     * The order matters: the preference check comes first, and the agent check comes before every
     * exclusion.
     */
    boolean isAttachable(@NotNull ProcessInfo2 vm) {
        if (isShowDevTools()) {
            return true;
        }
        // A process that already has an agent is listed even when it matches an exclusion below.
        if (vm.hasAgent()) {
            return true;
        }
        String appName = vm.getAppName();
        String appPath = vm.getAppPath();
        // This application's own launchers and jars, matched by exact path name or by prefix of
        // the name or path.
        if (appName.startsWith("com.alvero.Attach") || appPath.equals("yjp")
                || appPath.equals("yjp-remote-attach.jar") || appPath.equals("yjp.jar") || appPath.equals("alvero")
                || appPath.equals("alvero.jar") || appPath.startsWith("com.alvero.Attach")
                || appPath.startsWith("com.alvero.Main") || appPath.startsWith("AlveRo_Java_Profiler_")) {
            return false;
        }
        // Launcher classes are searched anywhere in the name with `contains`, so extra arguments
        // around them still match.
        if (appName.contains("Contents/MacOS/idea")) {
            return false;
        }
        if (appName.contains("com.intellij.database.remote.RemoteJdbcServer")) {
            return false;
        }
        if (appName.contains("com.intellij.idea.Main")) {
            return false;
        }
        if (appName.contains("com.intellij.rt.ant.execution.AntMain2")) {
            return false;
        }
        if (appName.contains("org.gradle.launcher.daemon.bootstrap.GradleDaemon")) {
            return false;
        }
        if (appName.contains("org.gradle.process.internal.worker.GradleWorkerMain ")) {
            return false;
        }
        if (appName.contains("org.jetbrains.idea.maven.server.RemoteMavenServer")) {
            return false;
        }
        if (appName.contains("org.jetbrains.jps.cmdline.Launcher")) {
            return false;
        }
        if (appName.contains("org.jetbrains.kotlin.daemon.KotlinCompileDaemon")) {
            return false;
        }
        if (appName.contains("org.jetbrains.plugins.scala.nailgun.NailgunRunner")) {
            return false;
        }
        // Executables go through `matchesExecutable`, so they match by file name on Windows and by
        // name prefix elsewhere.
        if (matchesExecutable(appPath, "clion.exe")) {
            return false;
        }
        if (matchesExecutable(appPath, "clion64.exe")) {
            return false;
        }
        if (matchesExecutable(appPath, "idea.exe")) {
            return false;
        }
        if (matchesExecutable(appPath, "idea64.exe")) {
            return false;
        }
        if (matchesExecutable(appPath, "jetbrains-toolbox.exe")) {
            return false;
        }
        if (matchesExecutable(appPath, "jetbrainsd.exe")) {
            return false;
        }
        if (matchesExecutable(appPath, "rider.exe")) {
            return false;
        }
        if (matchesExecutable(appPath, "rider64.exe")) {
            return false;
        }
        if (appPath.startsWith("IntelliJIdea201")) {
            return false;
        }
        if (appName.contains("org.eclipse.equinox.launcher")) {
            return false;
        }
        if (matchesExecutable(appPath, "eclipse.exe")) {
            return false;
        }
        if (appPath.equals("Eclipse")) {
            return false;
        }
        if (appPath.contains("spring-boot-language-server")) {
            return false;
        }
        if (appName.contains("oracle.ide.osgi.boot.JDeveloper")) {
            return false;
        }
        if (appName.contains("org.netbeans.Main")) {
            return false;
        }
        if (matchesExecutable(appPath, "netbeans.exe")) {
            return false;
        }
        if (matchesExecutable(appPath, "netbeans64.exe")) {
            return false;
        }
        if (matchesExecutable(appPath, "jmc.exe")) {
            return false;
        }
        if (matchesExecutable(appPath, "jconsole.exe")) {
            return false;
        }
        if (appName.contains("sbt-launch.jar")) {
            return false;
        }
        if (matchesExecutable(appPath, "MemoryAnalyzer.exe")) {
            return false;
        }
        // The current process is hidden only when both the pid and the host id match, so a process
        // on another host with the same pid is still listed.
        if (vm.getPid() == LocalApplicationsNode.currentPid && Natives.matchHostId(vm.getHostId(), true)) {
            return false;
        }
        return true;
    }
}
