/*
 * Attaches a profiling agent to a running JVM by launching a separate Java process that runs the
 * Attach class with the target pid, the agent path and the options. When the target's own launcher
 * path is usable, attach first probes it for its version, vendor and module list, and it rejects
 * some runtimes before touching the process. It then tries each supported architecture that
 * matches the target's bitness through attachInMode. attachInMode builds the classpath and native
 * library path, starts the attacher asynchronously and polls for an agent marker, the target's
 * death or the attacher's exit, and turns the outcome into an integer code. The openJ9, zulu and
 * attachModulePresent flags must be set by attach before attachInMode reads them.
 */
package com.alvero.attach;

import com.alvero.Attach;
import com.alvero.Natives;
import com.alvero.support.JavaVersions;
import com.alvero.support.TimerHolder;
import com.alvero.support.ToolProcess;
import com.alvero.support.SystemProperties;
import com.alvero.support.AgentEndpoint;
import com.alvero.support.Strings;
import com.alvero.support.ArrayUtil;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;
import com.alvero.ag.log.Logger2;
import com.alvero.support.CpuArch;
import com.alvero.support.FileUtils;
import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.agentpath.PlatformId;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.connection.AgentSession;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Future;

public final class AttachHelper {

  private final int pid;
  private final boolean withJavaW;
  private final @Nullable2 String agentOptions;
  private final @Nullable2 String customJava32Path;
  private final @Nullable2 String customJava64Path;
  /**
   * Path of the target's own launcher as found by resolveProcessJavaPath, or null when that path
   * is not absolute or not a standard java launcher; when non-null it is the attacher's Java in
   * every mode.
   */
  private final @Nullable2 String javaExecutable;
  /**
   * openJ9 and zulu are filled in by attach from the target's version output, before any
   * attachInMode call; together they select the bundled attach jars, and openJ9 also adds
   * -Xshareclasses:none to the attacher command.
   */
  private boolean openJ9;
  /**
   * True only when the target's launcher lists a jdk.attach module; then neither tools.jar nor
   * bundled attach jars go on the attacher's classpath.
   */
  private boolean attachModulePresent; // Java 11+
  private boolean zulu;

  /**
   * Stores the arguments and resolves the target's launcher path; pid must be assigned before
   * resolveProcessJavaPath runs because both that method and log read it.
   */
  private AttachHelper(
      int pid,
      @Nullable2 String agentOptions,
      @Nullable2 String customJava32Path,
      @Nullable2 String customJava64Path,
      boolean withJavaW
  ) {
    this.pid = pid;
    this.agentOptions = agentOptions;
    this.withJavaW = withJavaW;
    this.customJava32Path = customJava32Path;
    this.customJava64Path = customJava64Path;
    this.javaExecutable = resolveProcessJavaPath();

    log("agentStartupOptions: " + this.agentOptions);
    log("customJava32: " + this.customJava32Path);
    log("customJava64: " + this.customJava64Path);
    log("withJavaW: " + this.withJavaW);
  }

  /**
   * Returns a fresh AgentSession on the first successful attempt, a session built from an ERROR_
   * constant when the target is rejected or gone, or a session holding the exit codes of the
   * failed 32- and 64-bit attempts.
   */
  @NotNull
  public static AgentSession attach(
      int pid,
      @Nullable2 String agentOptions,
      @Nullable2 String customJava32Path,
      @Nullable2 String customJava64Path,
      boolean withJavaW
  ) {
    AttachHelper self = new AttachHelper(pid, agentOptions, customJava32Path, customJava64Path, withJavaW);

    // Starts as UNKNOWN and is refined from the launcher's release file, then from the version
    // text, then from the live process.
    CpuArch javaArch = CpuArch.UNKNOWN;

    if (self.javaExecutable != null) {
      javaArch = CpuArch.fromJavaHome(self.javaExecutable);
      self.log("Process CPU architecture from release file: " + javaArch);

      // Runs the target's own launcher with -version; a non-zero exit yields null and skips every
      // runtime check below.
      String javaVer = readJavaVersion(self.javaExecutable);
      self.log("Java version: " + javaVer);

      if (javaVer != null) {
        // IBM J9, and any version for which checkAttachAllowed returns true, end the attach before
        // the process is touched; OpenJ9 only sets a flag, and attaching continues.
        if (JavaVersions.isIbmJ9(javaVer)) {
          return new AgentSession(AgentSession.ERROR_IBM_JAVA);
        } else if (JavaVersions.checkAttachAllowed(javaVer, null)) {
          return new AgentSession(AgentSession.ERROR_UNSUPPORTED_JAVA);
        } else if (JavaVersions.isOpenJ9(javaVer)) {
          self.openJ9 = true;
        }
        // Zulu is detected by a plain substring of the version output, independent of the OpenJ9
        // check.
        if (javaVer.contains("Zulu")) {
          self.zulu = true;
        }
        // Only Java 11 or later launchers are asked for their module list; for older ones
        // attachModulePresent stays false, so the attacher gets tools.jar or the bundled jars.
        if (JavaVersions.isJava11OrLater(javaVer)) {
          String moduleList = listJavaModules(self.javaExecutable);
          self.log("Java module list:\n" + moduleList);
          // This is a substring match, so any listing text containing jdk.attach counts, and a
          // failed listing (null) counts as absent.
          boolean attachModuleFound = moduleList != null && moduleList.contains("jdk.attach");
          self.log("Attach module present: " + attachModuleFound);
          if (attachModuleFound) {
            self.attachModulePresent = true;
          }
        }

        // orElse falls back to an architecture parsed from the version text.
        javaArch = javaArch.orElse(() -> CpuArch.fromLooseName(javaVer));
      }
    }

    // Checked before the process architecture is queried and before any attacher starts, so a
    // vanished target is reported as terminated rather than as an attach failure.
    if (!Natives.isLivePid(pid)) {
      return new AgentSession(AgentSession.ERROR_PROCESS_TERMINATED);
    }

    // The last fallback asks the OS for the architecture of the live process.
    CpuArch processArch = javaArch.orElse(() -> Natives.getProcessCpuArch(pid));
    self.log("Process CPU architecture: " + processArch);

    AgentSession agentSession = new AgentSession();
    // With an UNKNOWN architecture every supported architecture is tried; otherwise only those of
    // the same bitness are. For example, a 64-bit target with one 32-bit and two 64-bit supported
    // architectures gets at most two attempts, stopping at the first exit code 0.
    for (CpuArch arch : CommandBuilder.getSupportedArchitectures()) {
      if (processArch == CpuArch.UNKNOWN || processArch.is64Bit() == arch.is64Bit()) {
        int exitCode = self.attachInMode(arch);
        if (exitCode == 0) {
          return new AgentSession();
        }
        self.log("attach failed: arch=" + arch.getName() + ", exitCode=" + exitCode);

        // Two failed attempts of the same bitness overwrite each other, so only the last exit code
        // for each bitness is kept.
        if (arch.is32Bit()) {
          agentSession.error32 = exitCode;
        } else if (arch.is64Bit()) {
          agentSession.error64 = exitCode;
        }
      }
    }

    // Reached only when every attempt failed or none was made; when hasError reports false,
    // ERROR_UNSUPPORTED_ARCH is returned in place of the per-bitness codes.
    if (!agentSession.hasError()) {
      return new AgentSession(AgentSession.ERROR_UNSUPPORTED_ARCH);
    }
    if (agentSession == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return agentSession;
  }

  /**
   * Gets an OS pid for a Process, first through a public pid method found by reflection. It then
   * falls back to the object's private handle field on Windows, translated by
   * Natives.getProcessID, or to its private int pid field elsewhere. A Windows handle of 0 yields
   * 0, and any failure of the fallback is rethrown wrapped in RuntimeException.
   */
  public static int getProcessId(@NotNull Process p) {
    if (p == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // try Process.pid() first
    try {
      Method pidMethod = Process.class.getMethod("pid");
      pidMethod.setAccessible(true);
      Long pidL = (Long) pidMethod.invoke(p);
      // pid() returns a long, which intValue narrows to the int pid used throughout.
      return pidL.intValue();
    } catch (Throwable e) {
      if (ProfilerConfig.isWindows) {
        try {
          Field handleF = p.getClass().getDeclaredField("handle");
          handleF.setAccessible(true);
          long handleV = handleF.getLong(p);
          if (handleV == 0) {
            return 0;
          } else {
            return Natives.getProcessID(handleV);
          }
        } catch (Throwable e2) {
          throw new RuntimeException(e2);
        }
      } else {
        try {
          Field pidFld = p.getClass().getDeclaredField("pid");
          pidFld.setAccessible(true);
          return pidFld.getInt(p);
        } catch (Throwable e2) {
          throw new RuntimeException(e2);
        }
      }
    }
  }

  /**
   * Runs one attach attempt for arch. It returns 0 on success, 36 when the target died during the
   * wait, 37 when no Java executable is available, and otherwise the attacher's own exit code. It
   * can return 35 only when the attacher outlived the wait and its result could not be collected.
   */
  private int attachInMode(@NotNull CpuArch arch) {
    if (arch == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The platform picks both the native attach library and the agent path passed to Attach.
    PlatformId platform = CommandBuilder.detectPlatform(arch);

    log("Attaching in " + arch.getName() + " mode");
    log("Attaching platform: " + platform.getPlatformName());

    // The target's own launcher wins in every mode; only without it is a Java of the requested
    // bitness looked up.
    String javaBin = javaExecutable != null ? javaExecutable : findJavaExecutable(arch.is64Bit());
    if (javaBin == null) {
      log("Cannot attach: Java executable not found");
      return 37;
    }

    // The code directory always comes first, and any attach libraries follow it, separated by
    // File.pathSeparator.
    StringBuilder cp = new StringBuilder();
    File codeRoot = CommandBuilder.getCodeDirectory();
    cp.append(codeRoot.getAbsolutePath());
    if (!attachModulePresent) {  // we need attach.jar
      log("Searching for tools.jar relative to the process Java: " + javaExecutable);
      // tools.jar is looked up only next to the target's own launcher; when it is absent, or the
      // launcher is unknown, the bundled jars named by attachJarNames are appended instead.
      String toolsJar = null;
      if (javaExecutable != null) {
        toolsJar = findToolsJar(javaExecutable);
      }
      log("Found tools.jar: " + toolsJar);

      if (toolsJar != null) {
        cp.append(File.pathSeparator).append(toolsJar);
      } else {
        for (String jar : attachJarNames(openJ9, zulu)) {
          cp.append(File.pathSeparator).append(attachJarFile(jar));
        }
      }
    }

    // The library's directory, not the file itself, goes into the -D option; when no library is
    // found the option is left out.
    File nativeLib = findNativeLibrary(platform);
    String libPath = null;
    if (nativeLib != null) {
      libPath = "-D" + SystemProperties.JAVA_LIBRARY_PATH.getKey() + "=" + nativeLib.getParentFile().getAbsolutePath();
    }

    // removeNulls drops null entries, such as the OpenJ9 flag on other VMs, the library path
    // option when no library was found, and a null agentOptions; the trailing pid, agent path and
    // options are the arguments of Attach.
    String[] attachCommand = ArrayUtil.removeNulls(new String[]{
      javaBin,
      "-Dfile.encoding=UTF-8",
      openJ9 ? "-Xshareclasses:none" : null,
      CommandBuilder.getSystemPropertyOption("yjp.attach.use.SimpleLogger"),
      "-cp",
      cp.toString(),
      libPath,
      Attach.class.getName(),
      Integer.toString(pid),
      CommandBuilder.getAgentPath(platform),
      agentOptions
    });

    log("Attach command:\n" + formatCommand(attachCommand));

    // startAsync hands the started Process to the holder; it is needed later to get the attacher's
    // pid if the attacher must be killed.
    TimerHolder<Process> th = new TimerHolder<>();
    Future<ToolProcess.ProcessResult> atFut = new ToolProcess(attachCommand)
      .collectOutput(true).startAsync(th);
    Process atProcess = th.getNonNull();

    // 35 means the attacher process exit code should be used as the result
    int exitCode;
    int loopCount = 0;
    // The limit is checked before the increment, so the loop sleeps at most 31 times, about 15.5
    // seconds at 500 ms each, before giving up.
    int loopLimit = 3 * 10;
    waitLoop:
    while (true) {
      // Each round checks target liveness, then an agent marker for the target pid, then attacher
      // completion, then the round limit, so a dead target takes precedence over a marker seen in
      // the same round.
      Utils.sleep(500);
      if (!Natives.isLivePid(pid)) {
        log("Target process terminated");
        exitCode = 36;
        break;
      }
      List<AgentEndpoint> eps = AgentEndpoint.listFromMarkers();
      if (eps != null) {
        for (AgentEndpoint ep : eps) {
          if (ep.getPid() == pid) {
            log("Attached (detected with marker)");
            exitCode = 0;
            // Waits an extra second after the marker appears before reporting success; if the
            // attacher is still running, it is killed below.
            Utils.sleep(1000);
            break waitLoop;
          }
        }
      }

      if (atFut.isDone()) {
        log("Attacher process is done, nothing left to wait for - break");
        exitCode = 35;
        break;
      }

      if (loopCount == loopLimit) {
        log("Attacher process is still running, but the attempt limit exceeded - break");
        exitCode = 35;
        break;
      }

      loopCount++;
    }

    // An attacher still running after the loop is killed by pid so that its output can be
    // collected; a failed kill is only logged.
    if (!atFut.isDone()) {
      int atPid = getProcessId(atProcess);
      log("Attacher process " + atPid + " is still running, we'll try to kill it in order to access its output...");
      ToolProcess.ProcessResult killResult = ToolProcess.killProcess(atPid);
      if (killResult.exitCode != 0) {
        log("warning: failed to kill the attacher process " + atPid + ":\n" + killResult.describe());
      }
    }

    // Checked again because the kill may not have ended the process yet; get is called only on a
    // done future, so it returns without waiting, and any failure is rethrown wrapped in
    // RuntimeException.
    if (atFut.isDone()) {

      ToolProcess.ProcessResult atResult;
      try {
        atResult = atFut.get();
      } catch (Throwable e) {
        throw new RuntimeException(e);
      }

      log("Attacher process output:\n" + atResult.describe());

      // A loop result of 0 or 36 overrides the attacher's exit code, and only the 35 sentinel
      // defers to it; for example, an attacher that exited with 1 before any marker appeared makes
      // this attempt return 1.
      if (exitCode != 35) {
        log("Returning attach result obtained in the loop: " + exitCode);
        return exitCode;
      } else {
        log("Returning the attacher process exit code as the attach result: " + atResult.exitCode);
        return atResult.exitCode;   // will be 0 on success
      }
    } else {
      log("The attacher process still has not finished, therefore its output and exit code are unavailable. " +
        "Returning attach result obtained in the loop: " + exitCode);
      return exitCode;
    }
  }

  /**
   * Takes the JDK home as the grandparent of the launcher, so /opt/jdk/bin/java gives
   * /opt/jdk/lib/tools.jar; returns null when either directory or the jar file is missing.
   */
  private static @Nullable2 String findToolsJar(@NotNull String javaExe) {
    if (javaExe == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    File javaExecF = new File(javaExe);
    File binDir = javaExecF.getParentFile();
    if (binDir == null || !binDir.isDirectory()) {
      return null;
    }
    File homeDir = binDir.getParentFile();
    if (homeDir == null || !homeDir.isDirectory()) {
      return null;
    }

    File toolsJarF = new File(homeDir, "lib" + File.separator + "tools.jar");
    if (!toolsJarF.isFile()) {
      return null;
    }
    return toolsJarF.getAbsolutePath();
  }

  /**
   * Returns all output of launcher -version, or null on a non-zero exit; the JavaVersions checks
   * and the Zulu substring test all read this text.
   */
  private static @Nullable2 String readJavaVersion(@NotNull String javaExecutable) {
    if (javaExecutable == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ToolProcess.ProcessResult result = new ToolProcess(javaExecutable, "-version").executeOrError();
    if (result.exitCode != 0) {
      return null;
    }
    return result.allOutput();
  }

  /**
   * Returns the output of launcher --list-modules, or null on a non-zero exit, which attach treats
   * as no attach module.
   */
  private static @Nullable2 String listJavaModules(@NotNull String javaExecutable) {
    if (javaExecutable == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ToolProcess.ProcessResult result = new ToolProcess(javaExecutable, "--list-modules").executeOrError();
    if (result.exitCode != 0) {
      return null;
    }
    return result.allOutput();
  }

  /**
   * A custom path for the requested bitness is returned without an existence check. Otherwise the
   * launcher path FileUtils gives for withJavaW is used, but only if the current JVM's bitness
   * matches and the file exists. For example, a 64-bit host asked for 32-bit without
   * customJava32Path gets null, and the attempt ends with 37.
   */
  private @Nullable2 String findJavaExecutable(boolean is64Bit) {
    if (is64Bit && customJava64Path != null) {
      return customJava64Path;
    }
    if (!is64Bit && customJava32Path != null) {
      return customJava32Path;
    }
    CpuArch javaHomeArch = CpuArch.detect();
    if (javaHomeArch.is64Bit() != is64Bit) {
      return null;
    }

    File java = new File(FileUtils.getJavaExecutablePath(withJavaW));
    if (java.isFile()) {
      return java.getAbsolutePath();
    }

    return null;
  }

  /**
   * Accepts the path reported for pid only when it is absolute and its file name is the standard
   * launcher: java on non-Windows systems, or java.exe or javaw.exe in any letter case on Windows.
   * For example, /usr/bin/java8 is rejected, which leaves javaExecutable null.
   */
  private @Nullable2 String resolveProcessJavaPath() {
    String procName = Natives.getProcessPathByPid(pid);
    log("Process path: " + procName);
    File fp = new File(procName);
    if (!fp.isAbsolute()) {
      log("warning: the process path is not absolute, we won't use it");
      return null;
    }
    if (ProfilerConfig.isWindows) {
      // Splits on both slash kinds because a Windows path may use either.
      String procBasename = Strings.afterLastAnyOf(procName, "/\\");
      if (!procBasename.equalsIgnoreCase("java.exe") && !procBasename.equalsIgnoreCase("javaw.exe")) {
        log("warning: the process executable is not the standard Java launcher, we won't use it");
        return null;
      }
    } else {
      if (!Strings.afterLast(procName, '/').equals("java")) {
        log("warning: the process executable is not the standard Java launcher, we won't use it");
        return null;
      }
    }
    return procName;
  }

  /**
   * Alias of findNativeLibrary.
   */
  public static @Nullable2 File getBinary(PlatformId platformId) { return findNativeLibrary(platformId); }

  /**
   * The YK_ATTACH_BIN_DIR environment variable, when set and non-empty, replaces the
   * installation's platform directory; the file name depends only on the platform, and null means
   * the file does not exist.
   */
  public static @Nullable2 File findNativeLibrary(PlatformId platformId) {
    String binDirPath = System.getenv("YK_ATTACH_BIN_DIR");

    File binDirF;
    if (!Strings.isNullOrEmpty(binDirPath)) {
      binDirF = new File(binDirPath);
    } else {
      binDirF = CommandBuilder.resolveInstallationFile(platformId.getPlatformDirPath());
    }

    File result;

    switch (platformId) {
      case WINDOWS_X86_32:
      case WINDOWS_X86_64:
      case WINDOWS_ARM_64:
        result = new File(binDirF, "attach.dll");
        break;

      case MAC:
        result = new File(binDirF, "libattach.dylib");
        break;

      // Any platform that is neither Windows nor MAC gets the .so name.
      default:
        result = new File(binDirF, "libattach.so");
        break;
    }

    return result.isFile() ? result : null;
  }

  /**
   * openJ9 selects a single jar. Otherwise the result is attach.jar plus an OS-specific jar,
   * except a single jar for zulu on macOS. An unrecognised OS throws.
   */
  private static @NotNull String[] attachJarNames(boolean openJ9, boolean zulu) {
    // openJ9 is tested before zulu, so a runtime with both flags set gets an OpenJ9 jar.
    if (openJ9) {
      if (ProfilerConfig.isWindows) {
        String[] result = {"attach-windows-openj9.jar"};
        if (result != null) {
          return result;
        }
      } else if (ProfilerConfig.isLinux) {
        String[] result = {"attach-linux-openj9.jar"};
        if (result != null) {
          return result;
        }
      } else if (ProfilerConfig.isMacOs) {
        String[] result = {"attach-macos-openj9.jar"};
        if (result != null) {
          return result;
        }
      } else {
        throw new RuntimeException("Unknown OS for OpenJ9: " + ProfilerConfig.platformId);
      }
    } else {
      if (ProfilerConfig.isMacOs && zulu) {
        String[] result = {"attach-macos-azul.jar"};
        if (result != null) {
          return result;
        }
      } else {
        String osSpecific;
        if (ProfilerConfig.isWindows) {
          osSpecific = "attach-windows.jar";
        } else if (ProfilerConfig.isLinux) {
          osSpecific = "attach-linux.jar";
        } else if (ProfilerConfig.isMacOs) {
          osSpecific = "attach-macos.jar";
        } else {
          throw new UnexpectedValueException(ProfilerConfig.platformId);
        }
        String[] result = {"attach.jar", osSpecific};
        if (result != null) {
          return result;
        }
      }
    }
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * When YK_ATTACH_JAR_DIR is set and non-empty, it is used directly as the jar directory with no
   * existence check; otherwise the name is resolved under the installation's lib directory, so
   * attach.jar becomes lib/attach.jar.
   */
  private static @NotNull File attachJarFile(@NotNull String attachJar) {
    if (attachJar == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    String jarDirPath = System.getenv("YK_ATTACH_JAR_DIR");

    File result;
    if (!Strings.isNullOrEmpty(jarDirPath)) {
      return new File(jarDirPath, attachJar);
    } else {
      result = CommandBuilder.resolveInstallationFile("lib/" + attachJar);
    }

    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  private static String formatCommand(String[] attachCommand) {
    return Strings.join("  ", attachCommand, "\n", true);
  }

  /**
   * Polls the agent markers once per second, sleeping before each check, for at most the given
   * number of seconds, and returns the first endpoint whose pid matches. Zero or negative seconds
   * returns null without polling, and a null marker list only skips that round.
   */
  public static @Nullable2 AgentEndpoint waitForAgent(int seconds, int pid) {
    AgentEndpoint targetEndpoint = null;
    for (int i = 0; i < seconds; i++) {
      Utils.sleep(1000);
      List<AgentEndpoint> eps = AgentEndpoint.listFromMarkers();
      if (eps == null) {
        continue;
      }
      for (AgentEndpoint ep : eps) {
        if (ep.getPid() == pid) {
          targetEndpoint = ep;
          break;
        }
      }
      if (targetEndpoint != null) {
        break;
      }
    }
    return targetEndpoint;
  }

  /**
   * Prefixes every message with the target pid so that log lines can be matched to their attach
   * target.
   */
  private void log(@NotNull String msg) {
    if (msg == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Logger2.info("[attach to " + pid + "]: " + msg);
  }
}
