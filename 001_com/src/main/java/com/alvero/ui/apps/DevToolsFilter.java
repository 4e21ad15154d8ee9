/*
 * Decides which discovered JVM processes are listed, backed by a persisted preference that, when
 * on, lets every process through. isProfilableProcess tests in order: the preference, an attached
 * agent, a deny list of profiler, IDE and build-tool launchers matched by executable name or
 * command line, a deny list of background services matched by command-line fragments, and finally
 * the profiler's own process.
 */
package com.alvero.ui.apps;

import com.alvero.Natives;
import com.alvero.support.Platform;
import com.alvero.annotations.NotNull;
import com.alvero.attach.VmDescriptor;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.PreferenceStore;

class DevToolsFilter {
  /**
   * Stored under its own key in the given store with default false, so development tools stay
   * hidden until the user enables them.
   */
  @NotNull private final BooleanPreference devToolsSetting;

  public DevToolsFilter(@NotNull PreferenceStore settings) {
    this.devToolsSetting = new BooleanPreference(settings, "apps.dev-tools", false);
  }

  void setDevToolsEnabled(boolean devToolsEnabled) {
    devToolsSetting.set(devToolsEnabled);
  }

  boolean isDevToolsEnabled() {
    return devToolsSetting.get();
  }

  /**
   * On Windows this is a whole-name match ignoring case, e.g. "IDEA64.EXE" matches "idea64.exe".
   * Elsewhere it compares only the first name.length() - 4 characters, case-sensitively, so
   * "idea.exe" matches any executable starting with "idea"; a shorter name fails.
   */
  private static boolean matchesExeName(@NotNull String cmdName, @NotNull String name) {
    if (Platform.isWindows) {
      return cmdName.equalsIgnoreCase(name);
    } else {
      // Compare without the ".exe" suffix
      return cmdName.regionMatches(0, name, 0, name.length() - ".exe".length());
    }
  }

  boolean isProfilableProcess(@NotNull VmDescriptor process) {
    // Checked before anything else, so enabling the preference shows even the profiler's own
    // process.
    if (isDevToolsEnabled()) {
      return true;
    }

    // An agent wins over both deny lists: a listed tool that already has an agent is still shown.
    if (process.hasAgent()) {
      return true;
    }

    String cmd = process.getCommandLine();
    String exe = process.getExecutable();
    // The entries mix three tests: exact executable names, executable prefixes, and substrings of
    // the full command line; a match on any one hides the process.
    if (cmd.startsWith("com.alvero.Attach")
        || exe.equals("yjp")
        || exe.equals("yjp-remote-attach.jar")
        || exe.equals("yjp.jar")
        || exe.equals("acmeprof")
        || exe.equals("acmeprof.jar")
        || exe.startsWith("com.alvero.Attach")
        || exe.startsWith("com.alvero.Main")
        || exe.startsWith("AcmeProf_Java_Profiler_")
        || cmd.contains("Contents/MacOS/idea")
        || cmd.contains("com.intellij.database.remote.RemoteJdbcServer")
        || cmd.contains("com.intellij.idea.Main")
        || cmd.contains("com.intellij.rt.ant.execution.AntMain2")
        || cmd.contains("org.gradle.launcher.daemon.bootstrap.GradleDaemon")
        || cmd.contains("org.gradle.process.internal.worker.GradleWorkerMain ")
        || cmd.contains("org.jetbrains.idea.maven.server.RemoteMavenServer")
        || cmd.contains("org.jetbrains.jps.cmdline.Launcher")
        || cmd.contains("org.jetbrains.kotlin.daemon.KotlinCompileDaemon")
        || cmd.contains("org.jetbrains.plugins.scala.nailgun.NailgunRunner")
        || matchesExeName(exe, "clion.exe")
        || matchesExeName(exe, "clion64.exe")
        || matchesExeName(exe, "idea.exe")
        || matchesExeName(exe, "idea64.exe")
        || matchesExeName(exe, "jetbrains-toolbox.exe")
        || matchesExeName(exe, "rider.exe")
        || matchesExeName(exe, "rider64.exe")
        || exe.startsWith("IntelliJIdea201")
        || cmd.contains("org.eclipse.equinox.launcher")
        || matchesExeName(exe, "eclipse.exe")
        || exe.equals("Eclipse")
        || cmd.contains("oracle.ide.osgi.boot.JDeveloper")
        || cmd.contains("org.netbeans.Main")
        || matchesExeName(exe, "netbeans.exe")
        || matchesExeName(exe, "netbeans64.exe")
        || matchesExeName(exe, "jmc.exe")
        || matchesExeName(exe, "jconsole.exe")
        || cmd.contains("sbt-launch.jar")
        || matchesExeName(exe, "MemoryAnalyzer.exe")) {
      return false;
    }

    // Windows services, background processes
    String cmdLower = cmd.toLowerCase();
    // The first entry needs both fragments at once; the rest each hide a process on their own.
    if ((cmd.contains("\\Program Files") && cmd.contains("\\Intel\\"))
        || cmd.contains("\\AppData\\Local\\Microsoft\\")
        || cmd.contains("\\Canon\\EOS Utility\\")
        || cmd.contains("\\Cloudflare WARP\\")
        || cmd.contains("\\Common Files\\Microsoft Shared\\")
        || cmd.contains("\\Creative\\Creative App\\")
        || cmd.contains("\\Lenovo\\Lenovo Service Bridge")
        || cmd.contains("\\Microsoft SQL Server\\")
        || cmd.contains("\\Microsoft Visual Studio")
        || cmd.contains("\\Microsoft WebMatrix\\")
        || cmd.contains("\\MSBuild")
        || cmd.contains("\\Program Files\\WindowsApps\\")
        || cmd.contains("\\ProgramData\\Logishrd")
        || cmd.contains("\\Windows\\Microsoft.NET\\Framework")
        || cmd.contains("Diladele.Squid.Service.exe")
        || cmd.contains("Docker Desktop.exe")
        || cmd.contains("DolbyAudioPlugin")
        || cmd.contains("DSAService.exe")
        || cmd.contains("DSAUpdateService.exe")
        || cmd.contains("GenericMessagingPlugin")
        || cmd.contains("IAStorDataMgrSvc")
        || cmd.contains("IGCCTray.exe")
        || cmd.contains("iisexpresstray")
        || cmd.contains("InetMgr.exe")
        || cmd.contains("IpOverUsbSvc")
        || cmd.contains("jenkins.exe")
        || cmd.contains("JetBrains.ClrStack.Worker")
        || cmd.contains("JetBrains.Debugger.Worker64c.exe")
        || cmd.contains("JetBrains.DPA.Protocol.Backend")
        || cmd.contains("JetBrains.DPA.Runner.exe")
        || cmd.contains("JetBrains.IisExpress.Worker.exe")
        || cmd.contains("JetBrains.ReSharper.Features.XamlPreview.External.exe")
        || cmd.contains("JetBrains.ReSharper.Host64.exe")
        || cmd.contains("JetBrains.ReSharper.Roslyn.Worker.exe")
        || cmd.contains("Lenovo.Vantage")
        || cmd.contains("LenovoAppScenarioPlugin")
        || cmd.contains("LenovoCameraPlugin")
        || cmd.contains("LenovoWiFiSecurityPlugin")
        || cmd.contains("MSBuild.dll")
        || cmd.contains("mscorsvw.exe")
        || cmd.contains("OUTLOOK.EXE")
        || cmd.contains("PerfWatson2")
        || cmd.contains("powershell.exe")
        || cmd.contains("PowerToys")
        || cmd.contains("PresentationFontCache.exe")
        || cmd.contains("ReSharperHost")
        || cmd.contains("ReSharperTestRunner64.exe")
        || cmd.contains("Rider.Backend")
        || cmd.contains("SkypeBridge.exe")
        || cmd.contains("VBCSCompiler")
        || cmd.contains("VCTIP")
        || cmd.contains("AcmeProfTools")
        || cmd.contains("YourPhoneServer.exe")
        || cmdLower.contains("\\microsoft.net.sdk.razor\\tools\\rzc.dll")
        || cmdLower.contains("\\windows\\explorer.exe")
        || cmdLower.contains("\\windows\\system32\\backgroundtaskhost.exe")
        || cmdLower.contains("\\windows\\system32\\mmc.exe")) {
      return false;
    }

    // The process is hidden only when its pid equals LocalConnection.ownPid and
    // Natives.matchHostId accepts its host id, so a remote process with the same pid stays
    // visible.
    return process.getPid() != LocalConnection.ownPid || !Natives.matchHostId(process.getHostId(), true);
  }
}
