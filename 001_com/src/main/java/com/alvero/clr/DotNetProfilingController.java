/*
 * Drives a separate host-controller process and the native launcher for .NET profiling. Each query
 * builds a ClrCommands with one field set, serialises it to JSON, and runs dotnet with the tools
 * DLL and "-host-server", passing the JSON as input. The process's stdout is parsed as
 * Response<T>; a non-zero exit, unparsable output or an error field all become exceptions. Two
 * preferences, an enabled-on-start flag and a startup option string, let global profiling turned
 * on through enableGlobalProfiling be re-sent when the controller is built on Windows as
 * administrator. The same setup registers a disposal hook that stops global profiling. The dotnet
 * executable is searched for once and cached, and most public methods require Windows.
 */
package com.alvero.clr;

import com.google.gson.reflect.TypeToken;
import com.alvero.Natives;
import com.alvero.ProfilerConfig;
import com.alvero.ui.LinkListener;
import com.alvero.support.SnapshotException;
import com.alvero.support.ToolProcess;
import com.alvero.support.ToolProcess.ProcessResult;
import com.alvero.support.SessionUtils;
import com.alvero.support.CpuArch;
import com.alvero.support.JsonConfig;
import com.alvero.support.Strings;
import com.alvero.ag.concurrent.TaskExecutor;
import com.alvero.ag.disposal.DisposableContainer;
import com.alvero.support.env.EnvironmentCheck;
import com.alvero.ag.log.Logger2;
import com.alvero.attach.ProcessInfo2;
import com.alvero.injection.AppExitHandler;
import com.alvero.injection.ExitCode;
import com.alvero.injection.LaunchArguments;
import com.alvero.appserver.FileUtils;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.clr.protocol.AgentAddress;
import com.alvero.clr.protocol.AttachRequest;
import com.alvero.clr.protocol.BooleanResult;
import com.alvero.clr.protocol.ClrCommands;
import com.alvero.clr.protocol.EmptyRequest;
import com.alvero.clr.protocol.HostException;
import com.alvero.clr.protocol.ProfilingOptions;
import com.alvero.clr.protocol.Response;
import com.alvero.clr.protocol.Result;
import com.alvero.clr.protocol.VmInfosResult;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.toast.ToastManager;
import com.alvero.toast.ToastModel;
import com.alvero.toast.Severity;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.registry.StringSetting;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Talks to the .NET host controller: launches .NET processes, attaches to them and manages global profiling.
 */
public class DotNetProfilingController {
  /**
   * Startup option string persisted across runs, defaulting to
   * ClrStartupOptionsPanel.defaultOptions. It is written only by enableGlobalProfiling.
   */
  @NotNull
  private final StringSetting startupOptions;

  /**
   * Set true by enableGlobalProfiling and false by disableGlobalProfiling; read only by
   * applyStoredStartupOptions.
   */
  @NotNull
  private final BooleanPreference enabledOnStart;

  /**
   * Absolute path of the tools DLL, passed as dotnet's first argument both to host-server requests
   * and to runTool.
   */
  @NotNull
  private final String toolsPath;

  @NotNull
  private final AppExitHandler appController;

  @NotNull
  private final ToastManager notifier;

  /**
   * Cache for getDotnetExecutable: null until the first call, then never cleared, even when it
   * holds the bare-name fallback.
   */
  @Nullable
  private File dotnetFile;

  public DotNetProfilingController(@NotNull PreferenceStore preferences,
                                   @NotNull AppExitHandler appController,
                                   @NotNull DisposableContainer disposer,
                                   @NotNull LaunchArguments launchArguments,
                                   @NotNull ToastManager notifier) {
    Preconditions2.requireTrue(false);
    this.notifier = notifier;
    this.appController = appController;

    // The yk.tools.path system property overrides the bundled DLL; a relative value is resolved
    // against the working directory.
    String toolsPath = System.getProperty("yk.tools.path", "");
    if (!toolsPath.isEmpty()) {
      this.toolsPath = new File(toolsPath).getAbsolutePath();
    }
    else {
      this.toolsPath = CommandBuilder.resolveToolPath("AlveRoTools/net10.0/AlveRoTools.dll");
    }

    enabledOnStart = new BooleanPreference(preferences, "profile-clr-all.enable-on-start", false);
    startupOptions = new StringSetting(preferences,
                                       "profile-clr-all.startup-options-v2",
                                       ClrStartupOptionsPanel.defaultOptions);

    // A non-empty session search id makes the process detach from its parent.
    if (!launchArguments.getSessionSearchId().isEmpty()) {
      ClrNatives.detachFromParentProcess();
    }

    // On Windows, the disposal hook is registered before the stored options are re-sent, and the
    // ETW check is only scheduled, not awaited.
    if (ProfilerConfig.isWindows) {
      disposer.register(this::disableProfilingOnFailure);
      applyStoredStartupOptions();
      checkEtwService();
    }
  }

  private void applyStoredStartupOptions() {
    // Both conditions must hold: without administrator rights nothing is sent, but the flag stays
    // set for a later run.
    boolean needEnableGlobal = enabledOnStart.get() && Natives.isAdministrator();
    if (needEnableGlobal) {
      FileUtils optionsHolder = new FileUtils(startupOptions.getValue());
      sendStartupOptions(optionsHolder.asString());
    }
  }

  private void disableProfilingOnFailure() {
    // Without administrator rights no stop command is sent. Any failure is logged and swallowed so
    // the rest of disposal still runs.
    if (!Natives.isAdministrator()) {
      return;
    }
    try {
      sendStopCommand();
    }
    catch (Throwable e) {
      Logger2.error("Failed to disable global profiling", e);
    }
  }

  @NotNull
  private ProcessResult runHostProcess(@NotNull String cmd, @NotNull String input) {
    // The process is started as dotnet, the tools DLL, then cmd; input is handed to start, and the
    // call blocks until it exits.
    ToolProcess p = new ToolProcess(getDotnetExecutable().getAbsolutePath(), toolsPath, cmd);
    addDotnetEnvironment(p);
    return p.start(input).waitFor();
  }

  @NotNull
  public ProcessInfo2[] listProcesses() {
    ClrCommands req = new ClrCommands();
    req.getVmInfos = new EmptyRequest();
    return sendRequest(req, VmInfosResult.class).vmInfos;
  }

  public void addProbe(int processId, @Nullable String sessionSearchId) {
    ClrCommands req = new ClrCommands();
    // A null session id is sent as an empty string.
    req.attachToVm = new AttachRequest(processId, Strings.nullToEmpty(sessionSearchId));
    sendRequest(req, AgentAddress.class);
  }

  /**
   * Sets profiling options for current session.
   */
  public void sendRawOptions(String rawOptions) {
    Preconditions2.requireTrue(ProfilerConfig.isWindows);

    ClrCommands req = new ClrCommands();
    req.iisProfilingEnable = new ProfilingOptions(rawOptions);
    // The Result content is ignored; only the exceptions thrown by sendRequest report failure.
    sendRequest(req, Result.class);
  }

  /** Enables IIS profiling with these options (sendRawOptions under the name the IIS dialog calls). */
  public void enableIisProfiling(@NotNull String options) { sendRawOptions(options); }

  /**
   * Stops the current session.
   */
  public void stopSession() {
    Preconditions2.requireTrue(ProfilerConfig.isWindows);

    ClrCommands req = new ClrCommands();
    req.iisProfilingDisable = new EmptyRequest();
    sendRequest(req, Result.class);
  }

  public boolean isProfilingActive() {
    Preconditions2.requireTrue(ProfilerConfig.isWindows);

    ClrCommands req = new ClrCommands();
    req.iisIsProfilingEnabled = new EmptyRequest();
    return sendRequest(req, BooleanResult.class).result;
  }

  public boolean isAttached() {
    Preconditions2.requireTrue(ProfilerConfig.isWindows);

    ClrCommands req = new ClrCommands();
    // isAttached sends the iisIsInstalled query, so its answer is whatever that query reports.
    req.iisIsInstalled = new EmptyRequest();
    return sendRequest(req, BooleanResult.class).result;
  }

  public boolean isRecording() {
    Preconditions2.requireTrue(ProfilerConfig.isWindows);

    ClrCommands req = new ClrCommands();
    // isRecording sends the isGlobalProfilingEnabled query, not an IIS one.
    req.isGlobalProfilingEnabled = new EmptyRequest();
    return sendRequest(req, BooleanResult.class).result;
  }

  /**
   * Enables profiling for all launched applications (global profiling).
   * DotNetProfilingController will remember these options and re-enable profiling at startup.
   *
   * @param options startup options in AlveRo format
   */
  public void enableGlobalProfiling(@NotNull String options) {
    Preconditions2.requireTrue(ProfilerConfig.isWindows);

    // The command is sent before anything is stored, so if sendRequest throws, neither preference
    // changes and a failed enable is not replayed at the next start.
    sendStartupOptions(options);
    startupOptions.setValue(options);
    enabledOnStart.set(true);
  }

  private void sendStartupOptions(@NotNull String options) {
    Preconditions2.requireTrue(ProfilerConfig.isWindows);

    ClrCommands req = new ClrCommands();
    req.enableGlobalProfiling = new ProfilingOptions(options);
    sendRequest(req, Result.class);
  }

  /**
   * Disables global profiling.
   */
  public void disableGlobalProfiling() {
    Preconditions2.requireTrue(ProfilerConfig.isWindows);

    // The flag is cleared before the stop command, so even if the command throws, the next start
    // will not re-enable global profiling.
    enabledOnStart.set(false);
    sendStopCommand();
  }

  private void sendStopCommand() {
    Preconditions2.requireTrue(ProfilerConfig.isWindows);

    ClrCommands req = new ClrCommands();
    req.disableGlobalProfiling = new EmptyRequest();
    sendRequest(req, Result.class);
  }

  @NotNull
  public String getStartupOptions() {
    Preconditions2.requireTrue(ProfilerConfig.isWindows);
    // Returns the persisted string, not the options the host is currently using.
    return startupOptions.getValue();
  }

  public boolean isEtwServiceRunning() {
    Preconditions2.requireTrue(ProfilerConfig.isWindows);

    ClrCommands req = new ClrCommands();
    req.isEtwSessionRunning = new EmptyRequest();
    return sendRequest(req, BooleanResult.class).result;
  }

  /**
   * @param profilingOptionsEnv profiling configuration
   * @return session search ID, or empty string if the launch failed
   */
  @NotNull
  public String startSession(@NotNull List<String> command,
                             @NotNull String environment,
                             @NotNull String profilingOptionsEnv) {
    String guid = ClrNatives.getProfilerGuid();
    String searchId = SessionUtils.randomId();
    // The random id is appended to the option string, e.g. "cpu=tracing" becomes
    // "cpu=tracing,session_search_id=<id>". The same id is returned so the caller can find the
    // launched session.
    profilingOptionsEnv = profilingOptionsEnv + ",session_search_id=" + searchId;
    Map<String, String> env = new HashMap<>();
    // One system DLL path string is collected for each supported architecture and passed with the
    // profiler GUID into the environment map.
    Map<CpuArch, String> sysDllPaths = new HashMap<>();
    for (CpuArch cpuArch : CommandBuilder.supportedArchitectures()) {
      sysDllPaths.put(cpuArch, CommandBuilder.systemDllPaths(cpuArch));
    }
    ProfilerEnvironment.setProfilerEnvironment(env, guid, profilingOptionsEnv, sysDllPaths);
    boolean success = ClrNatives.launch(command, env, environment);
    // An empty string signals that the native launch failed.
    return success ? searchId : "";
  }

  @NotNull
  private <T extends Result> T sendRequest(@NotNull ClrCommands req, @NotNull Class<T> klass) {
    String reqJson = JsonConfig.COMPACT_GSON.toJson(req);
    ProcessResult result = runHostProcess("-host-server", reqJson);
    // A non-zero exit is logged with both the request JSON and the process description, then
    // thrown as SnapshotException.
    if (result.exitCode != 0) {
      SnapshotException e = new SnapshotException("Local host controller failed with exit code "
                             + (result.exitCode) + ". See log for detail.");
      Logger2.error("Local host controller failed:\n request: " + reqJson + "\n response: " + result.describe(), e);
      throw e;
    }
    // All stdout lines are joined and parsed as one JSON document, so any extra output on stdout
    // breaks parsing.
    String hostControllerOutput = String.join("\n", result.stdoutLines);
    Response<T> resp;
    try {
      // The runtime type Response<klass> is built explicitly because the generic parameter T is
      // erased and Gson needs the concrete type.
      TypeToken<?> type = TypeToken.getParameterized(Response.class, klass);
      resp = JsonConfig.COMPACT_GSON.fromJson(hostControllerOutput, type.getType());
    }
    catch (Throwable e) {
      Logger2.error("Unexpected local host controller output: " + result.describe(), e);
      throw new SnapshotException("Unexpected local host controller output.\nSee log for detail.");
    }
    // An error field wins over any result and surfaces as HostException.
    if (resp.error != null) {
      throw new HostException(resp.error);
    }
    // A response with neither error nor result fails here instead of returning null.
    return Preconditions2.requireNonNull(resp.result);
  }

  /**
   * Checks if ETW service is running and proposes to install it if not
   */
  public void checkEtwService() {
    if (!ProfilerConfig.isWindows) {
      return;
    }
    // The query runs through TaskExecutor.executeOnce, and the toast is built and shown on the
    // event dispatch thread.
    TaskExecutor.executeOnce(() -> {
      if (isEtwServiceRunning()) {
        // Etw server is already running
        return;
      }
      EventQueue.invokeLater(() -> {
        ToastModel toast = new ToastModel(Severity.WARNING);
        notifier.show(toast);
        toast.setHtmlMessage("<b>AlveRo ETW service is not running.</b>\n" +
               "It is possible to profile applications without it,\n" +
               "but profiling overhead can be higher.\n" +
               "\n" +
               "<a href='action://start'>Start Service</a>");
        // The listener ignores the url, so activating any link in the toast dismisses it and
        // starts the install.
        toast.setCloseButton(new LinkListener() {
          @Override
          public void linkActivated(@NotNull String url) {
            notifier.dismiss(toast);
            installEtwService();
          }
        });
      });
    });
  }

  /**
   * Installs ETW service.
   */
  private void installEtwService() {
    Preconditions2.requireTrue(ProfilerConfig.isWindows);
    runTool("--install");
  }

  /**
   * Collects system info.
   * @param outFile path to the file to store system information
   */
  public void collectSystemInfo(@NotNull File outFile) {
    Preconditions2.requireTrue(ProfilerConfig.isWindows);
    // The output path is quoted so paths containing spaces stay a single argument.
    runTool("system-info -out-file " + Strings.quote(outFile.getAbsolutePath()));
  }

  private void runTool(@NotNull String alveroToolsArgs) {
    Preconditions2.requireTrue(ProfilerConfig.isWindows);
    // A null exit code means the process could not be run, reported as needing administrator
    // rights; a non-zero code is reported with its value.
    Integer exitCode = Natives.runProcess(getDotnetExecutable().getAbsolutePath(),
                                        Strings.quote(toolsPath) + " " + alveroToolsArgs,
                                        true, true);
    if (exitCode == null) {
      throw new SnapshotException("Failed to run AlveRo tools\n" +
                             "This action requires administrative privileges.");
    }

    if (exitCode != 0) {
      throw new SnapshotException("Failed to run AlveRo tools\n" +
                             "Unexpected exit code" + ": " + exitCode);
    }
  }

  /**
   * Restarts the profiler as administrator.
   */
  public void restartAsAdmin() {
    Preconditions2.requireTrue(ProfilerConfig.isWindows);
    String cmd = CommandBuilder.resolveHomePath("bin\\profiler.exe");
    // A null result is logged and thrown; otherwise this application exits with RESTART after
    // starting profiler.exe.
    Integer exitCode = Natives.runProcess(cmd, "", false, false);
    if (exitCode == null) {
      String text = "Failed to run profiler as administrator: " + cmd;
      Logger2.error(text, null);
      throw new SnapshotException(text);
    }
    this.appController.exit(ExitCode.RESTART);
  }
  
  @NotNull
  public File getDotnetExecutable() {
    if (dotnetFile != null) {
      return dotnetFile;
    }
    String exeName = ProfilerConfig.isWindows ? "dotnet.exe" : "dotnet";

    List<java.nio.file.Path> candidates = new ArrayList<>();
      
    // The bundled dotnet is tried first, except in development builds; its arm64 folder is chosen
    // when the CPU is ARM_64 or Windows reports ARM.
    if (!EnvironmentCheck.isDevelopmentBuild()) {
      String installationPath = CommandBuilder.resolveHomePath("dotnet");
      boolean tryArm64 = (CpuArch.detect() == CpuArch.ARM_64)
                      || (ProfilerConfig.isWindows && Natives.isWindowsArm());
      candidates.add(Path.of(installationPath,
                             tryArm64 ? "arm64" : "x64",
                             exeName));
    }
    // DOTNET_ROOT comes next, followed by platform-specific default install folders.
    String dotnetRoot = System.getenv("DOTNET_ROOT");
    if (!Strings.isNullOrEmpty(dotnetRoot)) {
      candidates.add(Path.of(dotnetRoot, exeName));
    }
    
    if (ProfilerConfig.isWindows) {
      String programFiles = System.getenv("ProgramFiles");
      if (!Strings.isNullOrEmpty(programFiles)) {
        candidates.add(Path.of(programFiles, "dotnet", exeName));
        candidates.add(Path.of(programFiles, "dotnet", "x64", exeName));

      }
    }
    else {
      // The first two Linux candidates are /usr/share/dotnet and /usr/local/share/dotnet.
      final String[] linuxFolders = new String[] {"/usr", "local", "share", "dotnet"};
      candidates.add(Path.of("/usr", "share", "dotnet", exeName));
      candidates.add(Path.of(linuxFolders[0], linuxFolders[1], linuxFolders[2], linuxFolders[3], exeName));
      candidates.add(Path.of(linuxFolders[0], linuxFolders[1], linuxFolders[2], linuxFolders[3], "x64", "dotnet", exeName));
    }

    // Only existing regular files are kept, in candidate order, and the first wins. For example,
    // with no bundled copy and DOTNET_ROOT set to a folder holding dotnet.exe, that file is used
    // even if Program Files has one too.
    final List<File> installations = candidates.stream().map(java.nio.file.Path::toFile).filter(File::isFile).toList();
    List<String> paths = installations.stream().map(File::getAbsolutePath).collect(Collectors.toList());
    if (installations.isEmpty()) {
      // The bare name is cached too, so dotnet is then resolved through PATH on every run.
      dotnetFile = new File(exeName);
      Logger2.warn("dotnet executable not found: using PATH");
    } else {
      dotnetFile = installations.getFirst();
      Logger2.info("Found dotnet executables:\n"
                                      + "  " + Strings.join(paths, "\n  ", false) + "\n"
                                      + "Using dotnet executable: " + Preconditions2.requireNonNull(dotnetFile).getAbsolutePath());
    }
    return dotnetFile;
  }

  private static void addDotnetEnvironment(@NotNull ToolProcess process) {
    // Only Windows host processes receive the per-architecture bundled dotnet paths.
    if (!ProfilerConfig.isWindows) {
      return;
    }
    String installationPath = CommandBuilder.resolveHomePath("dotnet");
    // Point the host controller at the bundled dotnet executable of each architecture
    process.setEnv("YK_DOTNET_EXE_X86", Path.of(installationPath, "x86", "dotnet.exe").toString());
    process.setEnv("YK_DOTNET_EXE_X64", Path.of(installationPath, "x64", "dotnet.exe").toString());
    process.setEnv("YK_DOTNET_EXE_ARM64", Path.of(installationPath, "arm64", "dotnet.exe").toString());
  }
}
