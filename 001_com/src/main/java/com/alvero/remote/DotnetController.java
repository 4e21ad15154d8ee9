/*
 * Detects the remote operating system by running shell commands, finds dotnet executables and
 * records, for each platform they report, the newest runtime from 8 down to 5. It then uploads
 * native agent binaries and per-runtime AlveRoTools builds, and runs that tool to list processes
 * or attach. probeEnvironment must succeed first: it sets osType, which packageAgent checks, and
 * fills dotnetRuntimes, which every later call iterates. Each tool call hands a serialized
 * CommandRequest to execute and parses a Response carrying either an error or a result. A
 * ClrRequestException from one runtime is collected, and the remaining runtimes are still tried.
 */
package com.alvero.remote;

import com.google.gson.reflect.TypeToken;
import com.alvero.agent.AgentArch;
import com.alvero.clr.attach.CommandRequest;
import com.alvero.clr.attach.EmptyMessage;
import com.alvero.clr.attach.AttachRequest;
import com.alvero.clr.attach.AgentEndpoint;
import com.alvero.clr.attach.ClrRequestException;
import com.alvero.clr.attach.Response;
import com.alvero.clr.attach.ResultBase;
import com.alvero.clr.attach.VmInfosResult;
import com.alvero.attach.VmInfo;
import com.alvero.attach.VmInfoResult;
import com.alvero.connection.AttachResult;
import com.alvero.sftp.SftpClient;
import com.alvero.sftp.SftpClient.RemoteNode;
import com.alvero.util2.AgentSettings;
import com.alvero.util2.Checks;
import com.alvero.util2.json.JsonSupport;
import com.alvero.util2.log.Log;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.alvero.agent.ResourceLocator.resourceFile;
import static com.alvero.agent.ResourceLocator.resourcePath;
import static com.alvero.support.StringUtils.emptyIfNull;
import static com.alvero.support.StringUtils.quote;

/**
 * .NET variant of the SSH controller. It locates dotnet installations on the remote host and
 * drives AlveRoTools.dll once per usable runtime architecture.
 */
public final class DotnetController extends RemoteController {
  /**
   * Keyed by the platform that dotnet --info reports, so there is at most one target per platform,
   * and the first qualifying candidate path wins. The iteration order of this HashMap decides
   * which runtime attach tries first and carries no priority.
   */
  private final @NotNull HashMap<AgentSettings, DotnetTarget> dotnetRuntimes = new HashMap<>();

  DotnetController(@NotNull ControllerSession session) {
    super(session);
  }

  @Override
  public void probeEnvironment() {
    // "uname" succeeds on Unix-like hosts and "ver" on Windows. A failing command yields an empty
    // string, so the checks below simply don't match.
    CommandResult unameResult = execute("uname");
    String uname = unameResult.exitCode == 0 ? unameResult.output.trim() : "";

    CommandResult verResult = execute("ver");
    String ver = verResult.exitCode == 0 ? verResult.output.trim() : "";

    OsType osType = OsType.UNKNOWN;
    if (uname.contains("Linux")) {
      CommandResult machineResult = execute("uname -m");
      String machine = machineResult.exitCode == 0 ? machineResult.output.trim() : "";
      // "aarch64" or "armv7l" gives LINUX_ARM, and "x86_64" or "i686" contain "86" and give
      // LINUX_X86. There is no ppc branch, so "ppc64le" is logged, stays UNKNOWN and makes probing
      // throw.
      if (machine.contains("arm") || machine.contains("aarch64")) {
        osType = OsType.LINUX_ARM;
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
    // Stored only after the UNKNOWN check, so a failed probe leaves osType null and packageAgent
    // refuses to run.
    this.osType = osType;

    // Candidate order sets priority: the configured root, the configured home, the PATH lookup,
    // then well-known install locations. For example, if the PATH dotnet and
    // /usr/share/dotnet/dotnet both report X86_64, only the PATH one is kept.
    ArrayList<String> dotnetCandidates = new ArrayList<>();
    if (!config.dotnetRoot.isEmpty()) {
      dotnetCandidates.add(config.dotnetRoot);
    }
    if (!config.dotnetHome.isEmpty()) {
      dotnetCandidates.add(config.dotnetHome);
    }
    dotnetCandidates.add("dotnet");

    if (osType == OsType.WINDOWS) {
      dotnetCandidates.add("C:\\Program Files\\dotnet\\dotnet.exe");
      dotnetCandidates.add("C:\\Program Files (x86)\\dotnet\\dotnet.exe");
    } else {
      dotnetCandidates.add("/usr/share/dotnet/dotnet");
      dotnetCandidates.add("/usr/local/share/dotnet/dotnet");
      dotnetCandidates.add("/usr/local/share/dotnet/x64/dotnet/dotnet");
    }

    for (String dotnetPath : dotnetCandidates) {
      // A path that can't run or exits non-zero gives null and is skipped.
      DotnetInfo info = probeDotnet(dotnetPath);
      if (info == null) {
        continue;
      }
      AgentSettings platform = info.getPlatform();
      if (dotnetRuntimes.containsKey(platform)) {
        continue;
      }
      // && binds tighter than ||, so x86-64 and ARM64 are accepted on any OS, while 32-bit x86 is
      // accepted only on Windows.
      if (platform == AgentSettings.X86_64 || platform == AgentSettings.ARM_64 ||
          platform == AgentSettings.X86_32 && osType == OsType.WINDOWS) {
        // Picks the newest installed runtime between 8 and 5: with 6 and 8 installed, the target
        // gets version 8, "net8.0". A platform with none of these gets no entry, and a later
        // candidate may still supply one.
        for (int version = 8; version >= 5; --version) {
          if (info.hasRuntimeVersion(version)) {
            dotnetRuntimes.put(platform, new DotnetTarget(dotnetPath, version));
            break;
          }
        }
      }
    }

    if (dotnetRuntimes.isEmpty()) {
      throw new ControllerException2(session, "No suitable dotnet installation found");
    }
  }

  /**
   * The path is quoted so that locations with spaces, such as "C:\Program
   * Files\dotnet\dotnet.exe", run as one word. Output is parsed only on exit code 0.
   */
  private @Nullable DotnetInfo probeDotnet(@NotNull String path) {
    String cmd = quote(path) + " --info";
    CommandResult result = execute(cmd);
    return result.exitCode == 0 ? DotnetInfo.parse(result.getOutput()) : null;
  }

  /**
   * Native agent builds uploaded per OS, with both glibc and musl variants for Linux. An OsType
   * not listed, such as LINUX_PPC or UNKNOWN, reaches the AssertionError.
   */
  private static @NotNull AgentArch[] targetsFor(@NotNull OsType osType) {
    switch (osType) {
      case LINUX_ARM:
        return new AgentArch[] {AgentArch.LINUX_ARM_64, AgentArch.LINUX_MUSL_ARM_64};
      case LINUX_X86:
        return new AgentArch[] {AgentArch.LINUX_X86_64, AgentArch.LINUX_MUSL_X86_64};
      case MAC_OS:
        return new AgentArch[] {AgentArch.MAC};
      case WINDOWS:
        return new AgentArch[] {AgentArch.WINDOWS_ARM_64, AgentArch.WINDOWS_X86_64, AgentArch.WINDOWS_X86_32};
      // no dotnet for LINUX_PPC
    }
    throw new AssertionError();
  }

  @Override
  public void packageAgent() {
    // osType is set only by a successful probeEnvironment.
    if (osType == null) {
      Checks.fail();
    }
    // Builds an in-memory tree rooted at .ynp and uploads it in one go at the end. invokeTool
    // relies on the lib/AlveRoTools/<runtimeId> layout created here.
    RemoteNode query = new RemoteNode(".ynp");
    RemoteNode agentDir = query.getOrCreateChild(agentDirName());
    RemoteNode agentBinDir = agentDir.getOrCreateChild("bin");

    for (AgentArch target : targetsFor(osType)) {
      RemoteNode binTargetRoot = agentBinDir.getOrCreateChild(target.getDirName());
      binTargetRoot.addFiles(resourceFile(target.getPath()));
    }

    RemoteNode alveRoTools = agentDir.getOrCreateChild("lib").getOrCreateChild("AlveRoTools");
    // distinct() avoids adding a directory twice when two platforms share a runtime. For example,
    // X86_64 and X86_32 both at net8.0 on Windows upload one net8.0 folder.
    dotnetRuntimes.values().stream().map(DotnetTarget::getRuntimeId).distinct().forEach(runtimeId -> {
      String toolsDir = resourcePath(Path.of("AlveRoTools", runtimeId).toString());
      alveRoTools.getOrCreateChild(runtimeId).addDirectory(new File(toolsDir));
    });

    try (SftpClient sftpClient = new SftpClient(archiveOutput())) {
      sftpClient.upload(query);
    }
  }

  @Override
  public @NotNull VmInfoResult listVmInfos() {
    // One request object is reused for every runtime. Only vmInfosRequest is set, and that selects
    // the command.
    var req = new CommandRequest();
    req.vmInfosRequest = new EmptyMessage();

    Map<String, VmInfo> vmInfosById = new HashMap<>();
    List<String> errors = new ArrayList<>();

    // Results from all runtimes are merged. A runtime that reports an error adds "<platform>:
    // <message>" to errors and doesn't stop the others.
    for (var runtime : dotnetRuntimes.entrySet()) {
      try {
        VmInfosResult res = invokeTool(runtime.getValue(), req, VmInfosResult.class);
        for (VmInfo entry : res.vmInfos) {
          var vmInfo = vmInfosById.put(entry.id, entry);
          // On a tie the later entry stays: put has already replaced it, and the earlier one is
          // restored only when its label is strictly longer.
          if (vmInfo != null && vmInfo.getLabel().length() > entry.getLabel().length()) { // keep the entry with the longer label
            vmInfosById.put(entry.id, vmInfo);
          }
        }
      } catch (ClrRequestException e) {
        errors.add(runtime.getKey() + ": " + e.getMessage());
      }
    }
    // Failures other than ClrRequestException, such as a non-zero exit, throw ControllerException2
    // out of invokeTool and abort the whole listing instead of landing in errors.
    return new VmInfoResult(List.copyOf(vmInfosById.values()), errors);
  }

  @Override
  public @NotNull AttachResult attach(int pid, @Nullable String options) {
    var req = new CommandRequest();
    req.attachRequest = new AttachRequest(pid, emptyIfNull(options));

    // Runtimes are tried until one returns an endpoint, and each failure appends one line. The
    // result counts as failed only if every runtime failed or none exists.
    var result = new DotnetAttachResult();
    for (var runtime : dotnetRuntimes.entrySet()) {
      try {
        result.endpoint = invokeTool(runtime.getValue(), req, AgentEndpoint.class);
        break;
      } catch (ClrRequestException e) {
        result.errors.append(runtime.getKey()).append(": cannot attach: ").append(e.getMessage()).append("\n");
      }
    }
    return result;
  }

  /**
   * Returns the unwrapped result or throws. It throws ControllerException2 for a non-zero exit or
   * unparsable output, and ClrRequestException when the tool reports an error.
   */
  private <T extends ResultBase> @NotNull T invokeTool(
      @NotNull DotnetTarget dotnet, @NotNull CommandRequest req, @NotNull Class<T> resultClass
  ) {
    // The path matches the layout uploaded by packageAgent: .ynp/<agent
    // dir>/lib/AlveRoTools/<runtimeId>/.
    String command = quote(dotnet.dotnetPath)
        + " .ynp/" + agentDirName() + "/lib/AlveRoTools/" + dotnet.getRuntimeId() + "/AlveRoTools.dll -host-server";

    // The serialized request goes to execute together with the command. The same JSON is kept in
    // CommandCall so debug logs show exactly what was sent.
    String queryJson = JsonSupport.gson.toJson(req);
    CommandResult result = execute(command, queryJson);

    CommandCall<CommandRequest> remoteCall = new CommandCall<>(command, queryJson, result);
    if (result.exitCode != 0) {
      Log.debug("SSH controller: " + remoteCall);
      throw new ControllerException2(session, "Internal Error");
    }

    Response<T> resp;
    try {
      @SuppressWarnings("UnstableApiUsage")
      Type respType = TypeToken.getParameterized(Response.class, resultClass).getType();
      resp = JsonSupport.gson.fromJson(result.output, respType);
    } catch (Throwable e) {
      Log.debug("SSH controller: " + remoteCall);
      throw new ControllerException2(session, "Internal Error", e);
    }
    // The error is checked first, so a reply that carries both an error and a result is treated as
    // a failure.
    if (resp.error != null) {
      throw new ClrRequestException(resp.error);
    }
    if (resp.result == null) {
      Checks.fail();
    }
    return resp.result;
  }

  /**
   * The runtimeId comes from the major version, so 6 becomes "net6.0", matching the directory
   * names packageAgent creates under AlveRoTools.
   */
  private static class DotnetTarget {
    final @NotNull String dotnetPath;
    final @NotNull String runtimeId;

    public DotnetTarget(@NotNull String dotnetPath, int runtimeVersion) {
      this.dotnetPath = dotnetPath;
      this.runtimeId = "net" + runtimeVersion + ".0";
    }

    public @NotNull String getRuntimeId() {
      return runtimeId;
    }
  }

  /**
   * Filled by attach: endpoint is set on success, and errors accumulate otherwise. getPort and
   * getHost may be called only when not failed, and getErrorMessage only when failed, or
   * Checks.fail is hit.
   */
  private static class DotnetAttachResult extends AttachResult {
    @Nullable AgentEndpoint endpoint;
    final @NotNull StringBuilder errors = new StringBuilder();

    @Override
    public int getPort() {
      if (endpoint == null) {
        Checks.fail();
      }
      return endpoint.getPort();
    }

    @Override
    public @Nullable String getHost() {
      if (endpoint == null) {
        Checks.fail();
      }
      return endpoint.getIpAddress();
    }

    @Override
    public boolean isFailed() {
      return endpoint == null;
    }

    @Override
    public @NotNull String getErrorMessage() {
      if (!isFailed()) {
        Checks.fail();
      }
      return errors.toString();
    }
  }
}
