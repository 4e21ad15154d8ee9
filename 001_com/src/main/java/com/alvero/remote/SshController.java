/*
 * Detects the remote operating system, finds usable 32-bit and 64-bit java executables, uploads
 * agent binaries and attach jars, then runs the Attach class remotely to list VMs or attach.
 * probeEnvironment must succeed before packageAgent and invokeRemote, which fail otherwise. It
 * sets osType and at least one of javaPath32 or javaPath64. Each remote call starts a new java
 * process whose classpath points into the uploaded .yjp layout, sends a JSON object with "cmd" and
 * "params", and reads the reply's "out" member into the requested class.
 */
package com.alvero.remote;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alvero.Attach;
import com.alvero.agent.AgentArch;
import com.alvero.agent.session.AgentLocator;
import com.alvero.attach.VmInfoResult;
import com.alvero.remote.AttachHandle;
import com.alvero.connection.AttachRequest;
import com.alvero.connection.AttachResult;
import com.alvero.sftp.SftpClient;
import com.alvero.sftp.SftpClient.RemoteNode;
import com.alvero.util2.Checks;
import com.alvero.util2.Counter;
import com.alvero.util2.DevMode;
import com.alvero.support.FileUtils.FileCallback;
import com.alvero.util2.JavaInspector;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.util2.json.JsonSupport;
import com.alvero.util2.log.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.alvero.agent.ResourceLocator.resourceFile;
import static com.alvero.support.FileUtils.walk;
import static com.alvero.util2.JavaInspector.checkVersion;
import static com.alvero.support.StringUtils.join;
import static com.alvero.support.StringUtils.quote;

public final class SshController extends RemoteController {
  /**
   * Path to 32-bit java executable (for attaching 32-bit agent), or null.
   */
  private @Nullable String javaPath32;
  /**
   * Java version of {@link #javaPath32}.
   */
  private int javaVersion32;
  /**
   * Path to 64-bit java executable (for attaching 64-bit agent; other java settings rely on the one used for
   * attaching), or null.
   */
  private @Nullable String javaPath64;
  /**
   * Java version of {@link #javaPath64}.
   */
  private int javaVersion64;

  SshController(@NotNull ControllerSession session) {
    super(session);
  }

  @Override
  public void probeEnvironment() {
    // "uname" succeeds on Unix-like hosts and "ver" on Windows. A failing command gives an empty
    // string, so no branch matches.
    CommandResult unameResult = execute("uname");
    String uname = unameResult.exitCode == 0 ? unameResult.output.trim() : "";

    CommandResult verResult = execute("ver");
    String ver = verResult.exitCode == 0 ? verResult.output.trim() : "";

    OsType osType = OsType.UNKNOWN;
    if (uname.contains("Linux")) {
      CommandResult machineResult = execute("uname -m");
      String machine = machineResult.exitCode == 0 ? machineResult.output.trim() : "";
      // The order of checks matters: "aarch64" becomes LINUX_ARM, "ppc64le" becomes LINUX_PPC
      // before the looser "86" test, and "x86_64" becomes LINUX_X86.
      if (machine.contains("arm") || machine.contains("aarch64")) {
        osType = OsType.LINUX_ARM;
      } else if (machine.contains("ppc")) {
        osType = OsType.LINUX_PPC;
      } else if (machine.contains("86")) {
        osType = OsType.LINUX_X86;
      } else {
        Log.debug("SSH controller: Linux: unexpected 'uname -m':\n" + machineResult.describe());
      }
    } else if (uname.contains("Darwin")) {
      osType = OsType.MAC_OS;
    } else if (ver.startsWith("Microsoft Windows")) {
      osType = OsType.WINDOWS;
    }

    SshConfig config = settings.getHostOptions();

    if (osType == OsType.UNKNOWN) {
      Log.debug("SSH controller: unsupported OS:\n uname: " + unameResult.describe() + "\n ver: " +
          verResult.describe());
      throw new ControllerException2(session, "Unsupported OS");
    }
    // Set only after the UNKNOWN check, so a failed probe leaves osType null for the later guards.
    this.osType = osType;

    // Each bitness gets one of three errors: an executable that won't run, a version checkVersion
    // rejects, or an IBM JVM. A null error means the Java is usable.
    String java32Path = join(config.getJavaHome32(), "java");
    String java32Version = probeJavaVersion(java32Path);
    Counter version32 = new Counter();

    String error32;
    if (java32Version == null) {
      error32 = "Invalid Java Executable";
    } else {
      // A true result from checkVersion counts as unsupported. The parsed version is left in
      // version32 either way, for the message or for javaVersion32.
      if (checkVersion(java32Version, version32)) {
        error32 = "Unsupported Java version: " + version32.get();
      } else {
        if (JavaInspector.isIbmJvm(java32Version)) {
          error32 = "Attach mode is unsupported for this IBM JVM";
        } else {
          error32 = null;
        }
      }
    }

    // A failed probe is fatal only when that Java home was set explicitly. Otherwise this bitness
    // is left unavailable and its path stays null.
    if (error32 == null) {
      javaPath32 = java32Path;
      javaVersion32 = version32.get();
    } else {
      if (!config.getJavaHome32().isEmpty()) {
        throw new ControllerException2(session, "Invalid 32-bit Java specified: " + error32);
      }
    }

    String java64Path = join(config.getJavaHome64(), "java");
    String java64Version = probeJavaVersion(java64Path);
    Counter version64 = new Counter();

    String error64;
    if (java64Version == null) {
      error64 = "Invalid Java Executable";
    } else {
      if (checkVersion(java64Version, version64)) {
        error64 = "Unsupported Java version: " + version64.get();
      } else {
        if (JavaInspector.isIbmJvm(java64Version)) {
          error64 = "Attach mode is unsupported for this IBM JVM";
        } else {
          error64 = null;
        }
      }
    }

    if (error64 == null) {
      javaPath64 = java64Path;
      javaVersion64 = version64.get();
    } else {
      if (!config.getJavaHome64().isEmpty()) {
        throw new ControllerException2(session, "Invalid 64-bit Java specified: " + error64);
      }
    }

    // At least one Java must survive, because invokeRemote needs an executable to start the
    // helper.
    if (javaPath32 == null && javaPath64 == null) {
      throw new ControllerException2(session, "No suitable Java in PATH");
    }
  }

  /**
   * Returns the whole output of "java -version" on exit code 0 and null otherwise. Version parsing
   * is left to checkVersion and isIbmJvm.
   */
  private @Nullable String probeJavaVersion(@NotNull String path) {
    String cmd = quote(path) + " -version";
    CommandResult result = execute(cmd);
    return result.exitCode == 0 ? result.getOutput() : null;
  }

  @Override
  public @NotNull VmInfoResult listVmInfos() {
    // There are no params, and the reply's "out" member is deserialized directly into
    // VmInfoResult.
    return invokeRemote("getVmInfos", null, VmInfoResult.class).getResult();
  }

  /**
   * The pid, the options and both java paths, either of which may be null, go in the request. The
   * whole call is logged at debug level before the result is returned.
   */
  public @NotNull AttachHandle attachVm(int pid, @Nullable String options) {
    CommandCall<AttachHandle> method = invokeRemote(
        "attachToVm",
        new AttachRequest(pid, options, javaPath32, javaPath64),
        AttachHandle.class);
    Log.debug("SSH controller: attachToVm: " + method);
    return method.getResult();
  }

  /**
   * Agent builds uploaded per OS, including 32-bit variants where they exist. UNKNOWN is the only
   * value that reaches the AssertionError.
   */
  private static @NotNull AgentArch[] targetsFor(@NotNull OsType osType) {
    switch (osType) {
      case LINUX_ARM:
        return new AgentArch[] {AgentArch.LINUX_ARM_64, AgentArch.LINUX_ARM_32, AgentArch.LINUX_MUSL_ARM_64};
      case LINUX_PPC:
        return new AgentArch[] {AgentArch.LINUX_PPC_64_LE};
      case LINUX_X86:
        return new AgentArch[] {AgentArch.LINUX_X86_32, AgentArch.LINUX_X86_64, AgentArch.LINUX_MUSL_X86_64};
      case MAC_OS:
        return new AgentArch[] {AgentArch.MAC};
      case WINDOWS:
        return new AgentArch[] {AgentArch.WINDOWS_ARM_64, AgentArch.WINDOWS_X86_64, AgentArch.WINDOWS_X86_32};
    }
    throw new AssertionError();
  }

  @Override
  public void packageAgent() {
    if (osType == null) {
      Checks.fail();
    }
    RemoteNode query = new RemoteNode(".yjp");
    RemoteNode agentDir = query.getOrCreateChild(agentDirName());
    RemoteNode agentBinDir = agentDir.getOrCreateChild("bin");

    for (AgentArch target : targetsFor(osType)) {
      RemoteNode binTargetRoot = agentBinDir.getOrCreateChild(target.getDirName());
      binTargetRoot.addFiles(resourceFile(target.getPath()));
      // AgentLocator may supply an extra binary for the target. On null, only the bundled resource
      // is uploaded.
      File localBinary = AgentLocator.locate(target);
      if (localBinary != null) {
        binTargetRoot.addFiles(localBinary);
      }
    }
    RemoteNode lib = agentDir.getOrCreateChild("lib");

    // Every OS family ships the common attach.jar plus its own jars. The default branch covers
    // UNKNOWN.
    switch (osType) {
      case LINUX_ARM:
      case LINUX_PPC:
      case LINUX_X86:
        lib.addFiles(resourceFile("lib/attach.jar"), resourceFile("lib/attach-linux.jar"), resourceFile("lib/attach-linux-openj9.jar"));
        break;
      case MAC_OS:
        lib.addFiles(resourceFile("lib/attach.jar"), resourceFile("lib/attach-macos.jar"),
            resourceFile("lib/attach-macos-azul.jar"), resourceFile("lib/attach-macos-openj9.jar"));
        break;
      case WINDOWS:
        lib.addFiles(resourceFile("lib/attach.jar"), resourceFile("lib/attach-windows.jar"), resourceFile("lib/attach-windows-openj9.jar"));
        break;
      default:
        throw new UnsupportedOsException(osType);
    }

    // Local builds upload class directories and Gson jars instead of the packaged jar.
    // invokeRemote builds its classpath under the same DevMode check, so both branches must keep
    // the same file names.
    if (DevMode.isLocalBuild()) {
      RemoteNode classesDir = lib.getOrCreateChild("classes");
      for (String classesDirPath : DevMode.classPathEntries()) {
        classesDir.addDirectory(new File(classesDirPath));
      }
      lib.addFiles(listGsonJars());
    } else {
      lib.addFiles(resourceFile("lib/yjp-remote-attach.jar"));
    }

    try (SftpClient sftpClient = new SftpClient(archiveOutput())) {
      sftpClient.upload(query);
    }
  }

  /**
   * Walks the bundled Gson directory and keeps .jar files except those ending in -sources.jar. An
   * IOException is rethrown unchecked, so packaging or a call fails outright.
   */
  private @NotNull File[] listGsonJars() {
    File gsonLibDir = resourceFile("lib/gson/.lib/");
    var list = new ArrayList<File>();
    try {
      walk(gsonLibDir, new FileCallback() {
        @Override
        public void accept(@NotNull File file) {
          String name = file.getName();
          if (name.endsWith(".jar") && !name.endsWith("-sources.jar")) {
            list.add(file);
          }
        }
      });
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return list.toArray(new File[0]);
  }

  private <T> @NotNull CommandCall<T> invokeRemote(
      @NotNull String method, @Nullable Object params, @NotNull Class<T> resultClass
  ) {
    // Both guards depend on probeEnvironment having succeeded.
    if (osType == null) {
      Checks.fail();
    }
    if (javaPath32 == null && javaPath64 == null) {
      Checks.fail();
    }

    StringBuilder cmd = new StringBuilder();

    // Prefers the 64-bit Java and its version, and uses the 32-bit one only when no 64-bit Java
    // was found.
    cmd.append(quote(javaPath64 != null ? javaPath64 : javaPath32));
    int javaVersion = javaPath64 != null ? javaVersion64 : javaVersion32;

    // From Java 16, JDK internals are strongly encapsulated, so sun.jvmstat.monitor must be
    // exported to the classpath code. For example, version 17 gets the flag and 11 doesn't.
    if (javaVersion >= 16) {
      cmd.append(" --add-exports=jdk.internal.jvmstat/sun.jvmstat.monitor=ALL-UNNAMED");
    }

    cmd.append(" -cp ");
    String agentRoot = ".yjp/" + agentDirName() + "/";
    if (DevMode.isLocalBuild()) {
      // The Java classpath separator is ';' on Windows and ':' elsewhere, and it is chosen from
      // the remote osType, not the local one.
      cmd.append(agentRoot + "lib/classes" + (osType == OsType.WINDOWS ? ";" : ":"));
      for (File gsonJar : listGsonJars()) {
        cmd.append(agentRoot + "lib/" + gsonJar.getName());
      }
    } else {
      cmd.append(agentRoot + "lib/yjp-remote-attach.jar");
    }
    cmd.append(" -Dfile.encoding=UTF-8 -Dyk.logger.stdErrOnly=true ");
    cmd.append(Attach.class.getName() + " -host-server");

    String command = cmd.toString();
    // The request envelope is {"cmd": method, "params": params}, with params converted by the
    // shared Gson instance.
    JsonObject query = new JsonObject();
    query.addProperty("cmd", method);
    query.add("params", JsonSupport.gson.toJsonTree(params));
    String queryJson = JsonSupport.gson.toJson(query);

    CommandResult result = execute(command, queryJson);

    // CommandCall keeps the command, the method name and the output for debug logs, and the parsed
    // result is stored into it below.
    CommandCall<T> remoteCall = new CommandCall<>(command, method, result);
    if (result.exitCode != 0) {
      Log.debug("SSH controller: " + remoteCall);
      throw new ControllerException2(session, "Internal Error");
    }
    // An output containing "ERROR:" with exit code 0 is only warned about, and parsing still
    // proceeds.
    if (result.getOutput().contains("ERROR:")) {
      Log.warn("SSH controller: exit code 0 but there were errors: " + remoteCall);
    }

    try {
      // The reply must be a JSON object with a non-null "out" that converts to a non-null T.
      // Anything else, including malformed JSON, is logged and becomes an internal error.
      JsonObject reply = JsonSupport.gson.fromJson(result.output, JsonObject.class);
      JsonElement out = reply.get("out");
      if (out == null) {
        Checks.fail();
      }
      T outObject = JsonSupport.gson.fromJson(out, resultClass);
      if (outObject == null) {
        Checks.fail();
      }
      remoteCall.setResult(outObject);
    } catch (Throwable e) {
      Log.debug("SSH controller: " + remoteCall);
      throw new ControllerException2(session, "Internal Error", e);
    }

    return remoteCall;
  }

  /**
   * Delegates to attachVm, and the returned AttachHandle serves directly as the AttachResult.
   */
  @Override
  public @NotNull AttachResult attach(int pid, @Nullable String p) {
    return attachVm(pid, p);
  }
}
