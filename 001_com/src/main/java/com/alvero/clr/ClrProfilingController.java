/*
 * Manages .NET profiling by running the bundled tools DLL under a located dotnet executable,
 * either in host-server mode or elevated. Each host request is a CommandRequest with one field
 * set, serialized to JSON, written to the tools process's input and answered with a JSON Response
 * that is parsed or turned into an exception. findDotnetExecutable resolves the executable once
 * and caches it for every later tools call. Two persisted preferences, an enable-on-start flag and
 * an options string, drive startup profiling. On a CLR build they are applied at construction, and
 * global profiling is switched off again through the disposer when running as administrator.
 */
package com.alvero.clr;

import com.google.gson.reflect.TypeToken;
import com.alvero.BuildFlags;
import com.alvero.Natives;
import com.alvero.appserver.AgentOptions;
import com.alvero.attach.VmInfo;
import com.alvero.clr.attach.AgentEndpoint;
import com.alvero.clr.attach.AttachRequest;
import com.alvero.clr.attach.BooleanResult;
import com.alvero.clr.attach.ClrRequestException;
import com.alvero.clr.attach.CommandRequest;
import com.alvero.clr.attach.EmptyMessage;
import com.alvero.clr.attach.OptionsRequest;
import com.alvero.clr.attach.Response;
import com.alvero.clr.attach.ResultBase;
import com.alvero.clr.attach.VmInfosResult;
import com.alvero.di.CommandLineArgs;
import com.alvero.di.Disposer;
import com.alvero.injection.ExitCode;
import com.alvero.di.Terminator;
import com.alvero.launcher.CommandLineBuilder;
import com.alvero.prefs.ConfigFlag;
import com.alvero.prefs.PreferenceEntry;
import com.alvero.registry.PreferenceStore;
import com.alvero.ui.HyperlinkListener;
import com.alvero.ui.banner.Banner;
import com.alvero.ui.banner.BannerKind;
import com.alvero.ak.notification.MessageSink;
import com.alvero.util2.AgentSettings;
import com.alvero.util2.Checks;
import com.alvero.util2.CommandRunner;
import com.alvero.util2.DevMode;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.util2.SessionUtils;
import com.alvero.support.StringUtils;
import com.alvero.executor.ConditionWaiter;
import com.alvero.util2.json.JsonSupport;
import com.alvero.util2.log.Log;
import com.alvero.util2.system.Installation;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClrProfilingController {
  private final @NotNull PreferenceEntry startupOptions;

  private final @NotNull ConfigFlag enableOnStart;

  // Path to AlveRoTools entrypoint dll
  private final @NotNull String toolsPath;
  /**
   * Called by restartAsAdministrator with ExitCode.RESTART after the elevated copy has started.
   */
  private final @NotNull Terminator profilerRestarter;
  /**
   * Filled on the first findDotnetExecutable call and reused afterwards. When no candidate exists
   * it holds a bare name that is resolved through PATH.
   */
  private @Nullable File dotnetExecutable;
  private final @NotNull MessageSink notifier;

  public ClrProfilingController(
      final @NotNull PreferenceStore preferenceStore,
      final @NotNull Terminator restarter,
      final @NotNull Disposer disposer,
      final @NotNull CommandLineArgs commandLineArgs,
      final @NotNull MessageSink notifier) {
    Checks.assertionFailed();

    this.notifier = notifier;
    profilerRestarter = restarter; // can exit the process

    // Detect path to tools once
    String toolsPathString = System.getProperty("yk.tools.path", "");
    // A non-empty yk.tools.path property wins over the bundled DLL location. It is made absolute
    // so the path still holds whatever the working directory of the tools process is.
    if (!toolsPathString.isEmpty()) {
      // explicit override via system property
      toolsPath = new File(toolsPathString).getAbsolutePath();
    }
    else {
      toolsPath = CommandLineBuilder.resolveLibFile("AlveRoTools/net8.0/AlveRoTools.dll");
    }

    // Both preferences must be assigned before startProfilingIfEnabled runs below, because that
    // method reads them.
    enableOnStart = new ConfigFlag(preferenceStore, "profile-clr-all.enable-on-start", false);
    startupOptions = new PreferenceEntry(
        preferenceStore,
        "profile-clr-all.startup-options",
        "alloc_each=10,alloc_size_limit=4096,tracing,recursive");

    // A non-empty session search id means this process was started for a specific session, so the
    // native side is asked to detach from the parent process.
    if (!commandLineArgs.getSessionSearchId().isEmpty()) {
      ClrNatives.detachFromParentProcess();
    }

    if (BuildFlags.CLR) {
      // The disposer runs this at shutdown, so global profiling enabled by this process does not
      // outlive it.
      disposer.register(this::disableGlobalProfilingIfAdmin);

      startProfilingIfEnabled();
      warnIfEtwServiceMissing();
    }
  }

  /**
   * Startup profiling needs both the saved flag and administrator rights. Without rights it is
   * skipped silently. The stored string is parsed into AgentOptions and re-joined before it is
   * sent.
   */
  private void startProfilingIfEnabled() {
    if (enableOnStart.isEnabled()) {
      if (Natives.isAdministrator()) {
        String options = new AgentOptions(startupOptions.getValue()).joinOptions();
        sendStartupOptions(options);
      }
    }
  }

  private void disableGlobalProfilingIfAdmin() {
    // Any Throwable is logged and swallowed so that a failing tools call cannot break the rest of
    // the disposer's shutdown work.
    Runnable disableGlobalProfiling = () -> {
      try {
        disableGlobalProfiling();
      }
      catch (Throwable t) {
        Log.error("Failed to disable global profiling", t);
      }
    };

    if (Natives.isAdministrator()) {
      disableGlobalProfiling.run();
    }
  }

  @NotNull
  private CommandRunner.ProcessResult runHostCommand(final @NotNull String command, final @NotNull String input) {
    final CommandRunner runner = new CommandRunner(findDotnetExecutable().getAbsolutePath(), toolsPath, command);
    addDotnetEnvironment(runner);
    CommandRunner.ProcessResult result = runner.withInput(input).run();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  @NotNull
  public VmInfo[] getAttachTargets() {
    final CommandRequest request = new CommandRequest();
    request.vmInfosRequest = new EmptyMessage();
    final VmInfosResult result = sendHostRequest(request, VmInfosResult.class);
    if (result.vmInfos == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result.vmInfos;
  }

  /**
   * A null value is sent as an empty string, so it cannot be told apart from an explicit empty
   * trace spec.
   */
  public void setTraceSpec(final int processId, final @Nullable String value) {
    final CommandRequest request = new CommandRequest();
    request.attachRequest = new AttachRequest(processId, StringUtils.nullToEmpty(value));
    sendHostRequest(request, AgentEndpoint.class);
  }

  public void setEventFilter(String expression) {
    if (!BuildFlags.CLR) {
      Checks.assertionFailed();
    }
    final CommandRequest request = new CommandRequest();
    request.iisProfilingEnableRequest = new OptionsRequest(expression);
    sendHostRequest(request, ResultBase.class);
  }

  public void requestSnapshot() {
    if (!BuildFlags.CLR) {
      Checks.assertionFailed();
    }
    final CommandRequest request = new CommandRequest();
    request.iisProfilingDisableRequest = new EmptyMessage();
    sendHostRequest(request, ResultBase.class);
  }

  /**
   * These boolean queries each send a single empty request field and return the success flag of
   * the BooleanResult.
   */
  public boolean isProfilingActive() {
    if (!BuildFlags.CLR) {
      Checks.assertionFailed();
    }
    final CommandRequest request = new CommandRequest();
    request.iisProfilingEnabledRequest = new EmptyMessage();
    final BooleanResult result = sendHostRequest(request, BooleanResult.class);
    return result.success;
  }

  public boolean isStartupProfilingEnabled() {
    if (!BuildFlags.CLR) {
      Checks.assertionFailed();
    }
    final CommandRequest request = new CommandRequest();
    request.iisIsInstalledRequest = new EmptyMessage();
    final BooleanResult result = sendHostRequest(request, BooleanResult.class);
    return result.success;
  }

  public boolean isAllocationProfilingEnabled() {
    if (!BuildFlags.CLR) {
      Checks.assertionFailed();
    }
    final CommandRequest request = new CommandRequest();
    request.isGlobalProfilingEnabledRequest = new EmptyMessage();
    final BooleanResult result = sendHostRequest(request, BooleanResult.class);
    return result.success;
  }

  /**
   * The options are sent before they are saved. If the host request throws, neither the options
   * string nor the enable-on-start flag changes.
   */
  public void enableGlobalProfiling(final @NotNull String options) {
    if (!BuildFlags.CLR) {
      Checks.assertionFailed();
    }
    sendStartupOptions(options);
    startupOptions.setValue(options);
    enableOnStart.setEnabled(true);
  }

  private void sendStartupOptions(final @NotNull String options) {
    if (!BuildFlags.CLR) {
      Checks.assertionFailed();
    }
    final CommandRequest request = new CommandRequest();
    request.enableGlobalProfilingRequest = new OptionsRequest(options);
    sendHostRequest(request, ResultBase.class);
  }

  /**
   * The flag is cleared before the host call, so it stays off even when disabling throws.
   */
  public void disableGlobalProfilingOnDemand() {
    if (!BuildFlags.CLR) {
      Checks.assertionFailed();
    }
    enableOnStart.setEnabled(false);
    disableGlobalProfiling();
  }

  private void disableGlobalProfiling() {
    if (!BuildFlags.CLR) {
      Checks.assertionFailed();
    }
    final CommandRequest request = new CommandRequest();
    request.disableGlobalProfilingRequest = new EmptyMessage();

    sendHostRequest(request, ResultBase.class);
  }

  @NotNull
  public String getStartupOptionsValue() {
    if (!BuildFlags.CLR) {
      Checks.assertionFailed();
    }
    final String value = startupOptions.getValue();
    if (value == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return value;
  }

  public boolean isEtwServiceRunning() {
    if (!BuildFlags.CLR) {
      Checks.assertionFailed();
    }
    final CommandRequest request = new CommandRequest();
    request.isEtwSessionRunningRequest = new EmptyMessage();
    final BooleanResult result = sendHostRequest(request, BooleanResult.class);
    return result.success;
  }

  @NotNull
  public String launchProfiledProcess(
      final @NotNull List<String> args, final @NotNull String options, final @NotNull String options2) {
    final String profilerGuid = ClrNatives.getProfilerGuid();

    String searchId = SessionUtils.newSearchId();

    HashMap<String, String> environment = new HashMap<>();
    HashMap<AgentSettings, String> settingsToOptions = new HashMap<>();
    for (AgentSettings setting : CommandLineBuilder.supportedSettings()) {
      settingsToOptions.put(setting, CommandLineBuilder.optionFor(setting));
    }
    ProfilerEnvironment.setProfilerEnvironment(
        environment, profilerGuid, options2 + ",session_search_id=" + searchId, settingsToOptions);
    final boolean running = ClrNatives.launch(args, environment, options);
    return running ? searchId : "";
  }

  @NotNull
  private <T extends ResultBase> T sendHostRequest(
      final @NotNull CommandRequest request, final @NotNull Class<T> resultType) {
    // Run the tools in -host-server mode, passing the request as input
    String requestString = JsonSupport.gson.toJson(request);
    CommandRunner.ProcessResult runResult = runHostCommand("-host-server", requestString);
    if (runResult.exitCode != 0) {
      String error = "Local host controller failed with exit code " + runResult.exitCode + ". See log for detail.";
      FileAccessException exception = new FileAccessException(error);

      String logMessage = "Local host controller failed:\n request: " + requestString + "\n response: " + runResult.describe();
      Log.error(logMessage, exception);
      throw exception;
    }

    String json = StringUtils.fromUtf8(runResult.output);
    Response<T> response;
    try {
      // The parameterized TypeToken lets Gson build result as resultType instead of the raw
      // ResultBase.
      Type type = TypeToken.getParameterized(Response.class, resultType).getType();
      response = JsonSupport.gson.fromJson(json, type);
    }
    catch (Throwable e) {
      String message = "Unexpected local host controller output.\nSee log for detail.";
      Log.error("Unexpected local host controller output: " + runResult.describe(), e);
      throw new FileAccessException(message);
    }

    if (response.error != null) {
      throw new ClrRequestException(response.error);
    }

    if (response.result == null) {
      // invalid response
      Checks.assertionFailed();
    }

    ResultBase result = response.result;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return (T) result;
  }

  public void warnIfEtwServiceMissing() {
    if (!BuildFlags.CLR) return;

    // Check the service in the background
    ConditionWaiter.runAsync(() -> {
      if (!isEtwServiceRunning()) {
        // do Swing later
        EventQueue.invokeLater(() -> {
          final Banner banner = new Banner(BannerKind.WARNING);
          notifier.showBanner(banner);
          banner.setHtml("<b>AlveRo ETW service is not running.</b>\n"
              + "It is possible to profile applications without it,\n"
              + "but profiling overhead can be higher.\n\n"
              + "<a href='action://start'>Start Service</a>");

          // Any activated link hides the banner and starts the elevated install. The href value is
          // not checked.
          banner.addHyperlinkListener(
              new HyperlinkListener() {
                @Override
                public void linkActivated(final @NotNull String s) {
                  notifier.hideBanner(banner);
                  installEtwService();
                }
              });
        });
      }
    });
  }

  private void installEtwService() {
    if (!BuildFlags.CLR) {
      Checks.assertionFailed();
    }
    runToolsCommand("--install");
  }

  public void saveSystemInfo(final @NotNull File file) {
    if (!BuildFlags.CLR) {
      Checks.assertionFailed();
    }
    runToolsCommand("system-info -out-file " + StringUtils.quote(file.getAbsolutePath()));
  }

  /**
   * The tools are run elevated, unlike the host-server requests, which run with the current
   * rights. A null exit code means elevation was refused, and a non-zero one means the tools
   * failed. Both throw FileAccessException.
   */
  private void runToolsCommand(final @NotNull String command) {
    if (!BuildFlags.CLR) {
      Checks.assertionFailed();
    }
    String exe = findDotnetExecutable().getAbsolutePath();

    // toolsPath can contain spaces, so it is quoted;
    // command should do the quoting when required
    String fullCommand = StringUtils.quote(toolsPath) + " " + command;

    // may ask for elevation; null means it was not granted
    Integer exitCode = Natives.runAsAdministrator(exe, fullCommand, true, true);

    if (exitCode == null) {
      throw new FileAccessException("Failed to run AlveRo tools\nThis action requires administrative privileges.");
    }
    else if (exitCode != 0) {
      String message = "Failed to run AlveRo tools\nUnexpected exit code: " + exitCode;
      throw new FileAccessException(message);
    }
  }

  public void restartAsAdministrator() {
    if (!BuildFlags.CLR) {
      Checks.assertionFailed();
    }
    // Starts an elevated profiler.exe and only then exits this process for restart. If the launch
    // returns null, this method throws and the current process keeps running.
    String profilerExe = CommandLineBuilder.resolveHomeFile("bin\\profiler.exe");
    Integer exitCode = Natives.runAsAdministrator(profilerExe, "", false, false);
    if (exitCode == null) {
      String message = "Failed to run profiler as administrator: " + profilerExe;
      Log.error(message, null);
      throw new FileAccessException(message);
    }
    profilerRestarter.exit(ExitCode.RESTART);
  }

  @NotNull
  public File findDotnetExecutable() {
    if (dotnetExecutable != null) {
      File exe = dotnetExecutable;
      if (exe != null) {
        return exe;
      }
    }

    // CLR builds look for the Windows names and folders (dotnet.exe, ProgramFiles). Other builds
    // look for dotnet under /usr.
    String exeName = BuildFlags.CLR ? "dotnet.exe" : "dotnet";
    List<Path> paths = new ArrayList<>();

    // Probe the bundled dotnet
    if (!Installation.isBundledDotnetAbsent()) {
      String dotnetDir = DevMode.isEnabled()
          ? FileUtils.expandHome("~/opt/dotnet")
          : CommandLineBuilder.resolveHomeFile("dotnet");

      boolean arm64 = AgentSettings.current() == AgentSettings.ARM_64;
      if (BuildFlags.CLR) {
        arm64 = arm64 || Natives.isWindowsArm();
      }
      Path dotnetExe = Path.of(dotnetDir, arm64 ? "arm64" : "x64", exeName);
      paths.add(dotnetExe);
    }

    // Probe DOTNET_ROOT
    String dotnetRoot = System.getenv("DOTNET_ROOT");
    if (!StringUtils.isNullOrEmpty(dotnetRoot)) {
      paths.add(Path.of(dotnetRoot, exeName));
    }

    if (BuildFlags.CLR) {
      // Probe Program Files
      String programFileBase = System.getenv("ProgramFiles");
      if (!StringUtils.isNullOrEmpty(programFileBase)) {
        paths.add(Path.of(programFileBase, "dotnet", exeName));
        paths.add(Path.of(programFileBase, "dotnet", "x64", exeName));
      }
    }
    else {
      // Probe default dotnet installation locations
      paths.add(Path.of("/usr", "share", "dotnet", exeName));
      paths.add(Path.of("/usr", "local", "share", "dotnet", exeName));
      paths.add(Path.of("/usr", "local", "share", "dotnet", "x64", "dotnet", exeName));
    }

    // Search for the dotnet in all paths and use the first one which has dotnet
    List<File> executables = paths.stream().map(Path::toFile).filter(File::isFile).toList();
    List<String> executablesPaths =
        executables.stream().map(File::getAbsolutePath).collect(Collectors.toList());

    if (executables.isEmpty()) {
      // With no candidate found, the bare executable name is cached, so the OS resolves it through
      // PATH at launch time.
      dotnetExecutable = new File(exeName);
      Log.warn("dotnet executable not found: using PATH");
    }
    else {
      dotnetExecutable = executables.get(0);
      if (dotnetExecutable == null) {
        Checks.assertionFailed();
      }
      Log.info("Found dotnet executables:\n  " + StringUtils.join(executablesPaths, "\n  ", false)
          + "\nUsing dotnet executable: " + dotnetExecutable.getAbsolutePath());
    }

    File exe = dotnetExecutable;
    if (exe == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return exe;
  }

  /**
   * Gives the tools process the bundled dotnet for each architecture, under the same root that
   * findDotnetExecutable probes. Non-CLR builds set nothing.
   */
  private static void addDotnetEnvironment(final @NotNull CommandRunner runner) {
    if (!BuildFlags.CLR) return;

    String envDotnetRoot = DevMode.isEnabled()
        ? FileUtils.expandHome("~/opt/dotnet")
        : CommandLineBuilder.resolveHomeFile("dotnet");

    runner.setEnv("YK_DOTNET_EXE_X86", Path.of(envDotnetRoot, "x86", "dotnet.exe").toString());
    runner.setEnv("YK_DOTNET_EXE_X64", Path.of(envDotnetRoot, "x64", "dotnet.exe").toString());
    runner.setEnv("YK_DOTNET_EXE_ARM64", Path.of(envDotnetRoot, "arm64", "dotnet.exe").toString());
  }
}
