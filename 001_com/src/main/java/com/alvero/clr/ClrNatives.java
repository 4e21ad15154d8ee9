/*
 * Starts a command in a separate process or terminal window with extra environment variables,
 * choosing a path by platform. On Windows the native winExec receives one joined command line and
 * a full environment built by merging the extra variables into the current ones. On macOS a
 * temporary shell script that exports the variables, changes directory and execs the command is
 * opened in Terminal. On Linux the first terminal emulator found on PATH is prepended to the
 * command. The static initializer loads the native library and fills the terminal candidate list
 * before any launch runs.
 */
package com.alvero.clr;

import com.alvero.Natives;
import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.support.CommandLines;
import com.alvero.support.FileUtils;
import com.alvero.support.LazyFlag;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.support.ToolProcess;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ag.log.Logger2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class ClrNatives {
  @NotNull
  private static final List<TerminalLauncher> terminalLaunchers = new ArrayList<>();

  public static native String getProfilerGuid();

  public static native void detachFromParentProcess();

  /** @param applicationDirectory may be either path or {@code null} */
  private static native int winExec(@NotNull String command, @Nullable String[] environment,
      @Nullable String applicationDirectory);

  /**
   * Returns sorted "NAME=value" strings for the whole environment. An extra variable that matches
   * an existing one ignoring case replaces it under the existing spelling, e.g. current "Path"
   * plus extra "PATH=x" gives one entry "Path=x", not two.
   */
  private static @NotNull String[] buildEnvironment(@NotNull Map<String, String> extraVars) {
    Map<String, String> currentEnv = new ProcessBuilder().environment();
    Map<String, String> fullEnv = new HashMap<>(currentEnv);
    envVars: for (Map.Entry<String, String> entry : extraVars.entrySet()) {
      String var = entry.getKey();
      String value = entry.getValue();
      // find case-insensitive match
      for (String currentVar : currentEnv.keySet()) {
        if (currentVar.equalsIgnoreCase(var)) {
          // replace variable with the same name but different letter case
          fullEnv.put(currentVar, value);
          // Skips the put below so the caller's spelling does not add a second entry next to the
          // existing one.
          continue envVars; // next var
        }
      }
      fullEnv.put(var, value);
    }
    return fullEnv.entrySet().stream().map(entry -> {
      return entry.getKey() + "=" + entry.getValue();
    }).sorted().toArray(String[]::new);
  }

  public static boolean launch(@NotNull List<String> command, @NotNull Map<String, String> environment,
      @NotNull String workingDirectory) {
    // The copy has static type HashMap, which selects the other overload; passing the Map itself
    // would call this method again.
    return launch(command, new HashMap<>(environment), workingDirectory);
  }

  public static boolean launch(@NotNull List<String> command, @NotNull HashMap<String, String> environment,
      @NotNull String workingDirectory) {

    // Platform flags are checked in this order; if none is set the platform id is reported through
    // UnexpectedValueException.
    if (ProfilerConfig.isWindows) {
      return launchWindows(command, environment, workingDirectory);
    } else if (ProfilerConfig.isLinux) {
      return launchLinux(command, environment, workingDirectory);
    } else if (ProfilerConfig.isMacOs) {
      return launchMacOs(command, environment, workingDirectory);
    }
    throw new UnexpectedValueException(ProfilerConfig.platformId);
  }

  private static boolean launchWindows(@NotNull List<String> command, @NotNull HashMap<String, String> environment,
      @NotNull String workingDirectory) {
    String commandLine = CommandLines.join(command);
    String[] fullEnvironment = buildEnvironment(environment);
    Logger2.info("Launching: " + commandLine);
    int idOrError = winExec(commandLine, fullEnvironment, workingDirectory);
    // Only a zero result counts as failure; any other value is treated as a successful launch.
    return idOrError != 0;
  }

  private static boolean launchMacOs(@NotNull List<String> command, @NotNull HashMap<String, String> environment,
      @NotNull String workingDirectory) {
    // Values, the directory and every argument are passed through shellQuote, so spaces and quotes
    // reach the command unchanged.
    StringBuilder builder = new StringBuilder();
    builder.append("#!/bin/sh").append("\n\n");
    for (Map.Entry<String, String> entry : environment.entrySet()) {
      builder.append("export ").append(entry.getKey()).append("=");
      builder.append(Strings.shellQuote(entry.getValue())).append("\n");
    }
    builder.append("\n");
    builder.append("cd ").append(Strings.shellQuote(workingDirectory)).append("\n\n");
    // exec replaces the shell with the command, so the command runs as the terminal's process.
    builder.append("exec");
    for (String arg : command) {
      builder.append(" ").append(Strings.shellQuote(arg));
    }
    builder.append("\n");

    File commandFile;
    try {
      // Owner read, write and execute are set at creation so Terminal can run the script without a
      // later chmod.
      var permissions = new HashSet<PosixFilePermission>();
      permissions.add(PosixFilePermission.OWNER_READ);
      permissions.add(PosixFilePermission.OWNER_WRITE);
      permissions.add(PosixFilePermission.OWNER_EXECUTE);
      commandFile = Files.createTempFile("example_profile_", ".sh", PosixFilePermissions.asFileAttribute(permissions))
        .toFile();
      // The script is removed when this JVM exits, not when the launched command finishes.
      commandFile.deleteOnExit();
      FileUtils.writeText(commandFile, builder.toString());
    } catch (IOException e) {
      throw new SnapshotException("Failed to create profiling script", e);
    }

    // open hands the script to Terminal and returns; the method reports success once the process
    // starts, without waiting for the command.
    ToolProcess launcher = new ToolProcess("open", "-a", "Terminal.app", commandFile.getAbsolutePath());
    if (!workingDirectory.isBlank()) {
      launcher.setWorkingDirectory(new File(workingDirectory));
    }

    launcher.start();

    return true;
  }

  private static boolean launchLinux(@NotNull List<String> command, @NotNull HashMap<String, String> environment,
      @NotNull String workingDirectory) {
    // exists() is asked of each candidate in list order; with none on PATH the launch fails with
    // SnapshotException.
    TerminalLauncher terminalLauncher = terminalLaunchers.stream()
      .filter(TerminalLauncher::exists)
      .findFirst()
      .orElse(null);

    if (terminalLauncher == null) {
      throw new SnapshotException("Compatible terminal not found.");
    }

    // Terminal arguments go first, e.g. "gnome-terminal --" plus ["app","-x"] becomes
    // ["gnome-terminal","--","app","-x"].
    List<String> fullCmd = new ArrayList<>();
    fullCmd.addAll(terminalLauncher.getArguments());
    fullCmd.addAll(command);

    ToolProcess launcher = new ToolProcess(fullCmd);
    if (!workingDirectory.isBlank()) {
      launcher.setWorkingDirectory(new File(workingDirectory));
    }
    // Unlike Windows, only the extra variables are set here; the process inherits the rest through
    // ToolProcess.
    for (Map.Entry<String, String> entry : environment.entrySet()) {
      launcher.setEnvironment(entry.getKey(), entry.getValue());
    }

    launcher.start();

    return true;
  }

  static {
    // The native library must be loaded before any native method of this class is called.
    Natives.load();
    String terminal = SystemProperties.getString("terminal.cmd", "");
    if (!terminal.isBlank()) {
      terminalLaunchers.add(new TerminalLauncher(terminal));
    }
    terminalLaunchers.add(new TerminalLauncher("gnome-terminal --"));
    terminalLaunchers.add(new TerminalLauncher("konsole -e"));
    terminalLaunchers.add(new TerminalLauncher("urxvt -e"));
    terminalLaunchers.add(new TerminalLauncher("xterm -e"));
  }

  private static class TerminalLauncher extends LazyFlag {
    @NotNull
    private final List<String> arguments;

    public TerminalLauncher(@NotNull String command) {
      this.arguments = CommandLines.split(command);
    }

    @NotNull
    public List<? extends String> getArguments() {
      return arguments;
    }

    public boolean exists() {
      return getValue();
    }

    @Override
    protected boolean compute() {
      // An empty or blank command can never be found, so such a launcher is treated as missing.
      if (arguments.isEmpty() || arguments.getFirst().isBlank()) {
        return false;
      }
      String name = arguments.getFirst();
      String paths = System.getenv("PATH");
      if (paths != null) {
        // Only the first word is looked up, in each PATH directory; if PATH is unset the terminal
        // counts as missing.
        for (String path : paths.split(File.pathSeparator)) {
          if (new File(path, name).canExecute()) {
            return true;
          }
        }
      }
      return false;
    }
  }
}
