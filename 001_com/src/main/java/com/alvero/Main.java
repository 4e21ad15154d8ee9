package com.alvero;

import com.alvero.support.UiIniFile;
import com.alvero.ag.log.Logger2;
import com.alvero.support.FileUtils;
import com.alvero.ag.args.CommandLineArgs;
import com.alvero.injection.Bootstrap2;
import com.alvero.injection.LaunchArguments;
import com.alvero.annotations.NotNull;
import com.alvero.eula.EulaMarkers;
import com.alvero.appserver.AgentOptions;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Command line entry point of the profiler.
 */
public final class Main {
  public static void main(@NotNull String[] args) {
    // The UI settings file is ensured before any option is handled.
    UiIniFile.ensureCreated();

    if (ProfilerConfig.isLinux) {
      System.setProperty("apple.laf.useScreenMenuBar", "true");
      System.setProperty("apple.awt.application.name", "Acme Inspector");
    }

    CommandLineArgs commandLineArgs = new CommandLineArgs(args);

    if (commandLineArgs.hasOption("-accept-eula")) {
      acceptEula();
    }

    String licenseKey = commandLineArgs.getValue("-license-key");
    if (licenseKey != null) {
      enterLicenseKey(licenseKey);
    }

    // This drops "-accept-eula" exactly and any argument starting with "-license-key".
    String[] filteredArgs = Arrays.stream(args).filter(it -> !it.equals("-accept-eula")).filter(it -> !it.startsWith("-license-key")).toArray(String[]::new);

    // When every argument was one of those options, the process exits with 0 after handling them.
    // Running with no arguments at all still goes on to launch.
    if (filteredArgs.length == 0 && args.length != 0) {
      exit(0); // only -accept-eula or -license-key was given
    }

    boolean headless = GraphicsEnvironment.isHeadless();
    LaunchArguments launchArguments = new LaunchArguments(filteredArgs);
    boolean commandMode = launchArguments.hasCommand();
    // In console mode, errors are printed and the process exits instead of showing a dialog.
    boolean consoleMode = commandMode || headless;

    if (!commandMode) {
      if (headless) {
        String channel = "console";
        String message = "Cannot start Acme Inspector UI: display is not available on this machine." +
            "\n\nTo run Acme Inspector UI on this machine, export DISPLAY variable. Refer to X Window System documentation for detail." +
            "\n\nInstead of running the UI on this machine, consider the following scenario that may be more appropriate in your case:" +
            "\n\n1. You have a Java server hosted on this machine" +
            "\n2. You run the profiler UI on another machine (i.e. on your workstation) to remotely profile the server" +
            "\n\nIf this is what you need, use the console Java server integration wizard:" +
            "https://docs.acme.example/inspector/2026.3/help/integration_wizard.jsp#" + channel
            ;
        System.out.println(message);
        // The return keeps the headless path from continuing if exit returns.
        exit(1);
        return;
      }
    }

    // Native bootstrap runs only on the three supported platforms; any other platform gets a
    // message and stops.
    if (ProfilerConfig.isMacOs || ProfilerConfig.isLinux || ProfilerConfig.isWindows) {
      Bootstrap2.initialize();
    } else {
      String message =
        "Acme Inspector 2026.3.171 cannot run under " + ProfilerConfig.platformId + ".\n" +
        "This version supports Linux, macOS and Windows.\n";
      exitWithMessage(consoleMode, message);
      return;
    }

    // Integration takes priority over attach, and the UI launches only when neither is requested.
    if (launchArguments.isIntegrate()) {
      runNativeTool();
    } else if (launchArguments.isAttach()) {
      try {
        Attach.main(filteredArgs);
      } catch (UncheckedIOException e) {
        exitOnConsoleError(e);
      }
    } else {
      launchGui(filteredArgs);
    }
  }

  private static void launchGui(@NotNull String[] profilerArgs) {
    try {
      // A failure to set the theme is ignored, and the UI is still launched.
      MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
    } catch (Throwable ignored) {
    }
    ProfilerLauncher.main(profilerArgs);
  }

  private static void acceptEula() {
    File settingsDir = SnapshotPaths.SETTINGS_DIR;
    FileUtils.createDirectories(settingsDir);
    if (EulaMarkers.setAccepted(settingsDir, true)) {
      System.out.println("EULA has been accepted.");
    } else {
      // Console mode is forced here, so a failure exits with status 1.
      exitWithMessage(true, "Cannot accept EULA.");
    }
  }

  private static void enterLicenseKey(@NotNull String licenseKey) {
    File settingsDir = SnapshotPaths.SETTINGS_DIR;
    FileUtils.createDirectories(settingsDir);
    File tokenFile = new File(settingsDir, "am.txt");
    try {
      // The key is written to am.txt in the settings directory with a "#key=" prefix.
      FileUtils.writeText(tokenFile, "#key=" + licenseKey);
      System.out.println("License key has been entered.");
    } catch (IOException e) {
      Logger2.error("Cannot write license key; file=" + tokenFile, e);
      exitWithMessage(true, "Cannot enter license key.");
    }
  }

  private static void runNativeTool() {
    try {
      AgentOptions.runInteractiveSetup();
    } catch (UncheckedIOException e) {
      exitOnConsoleError(e);
    }
    exit(0);
  }

  /**
   * A console tool's input ended (or failed) before a prompt was answered: ConsoleInput.readLine
   * throws, and the tool exits with status 1.
   */
  private static void exitOnConsoleError(@NotNull UncheckedIOException e) {
    exitWithMessage(true, "Exited: " + e.getCause().getMessage());
  }

  public static void exitWithMessage(boolean consoleMode, @NotNull String message) {
    // The message is always printed and flushed before the process exits or shows a dialog.
    System.out.println(message);
    System.out.flush();
    if (consoleMode) {
      exit(1);
    } else {
      showErrorDialog(message);
    }
  }

  /**
   * Reports an error that stops the start: printed and exit in console mode, a dialog otherwise.
   */
  public static void reportStartupError(boolean consoleMode, @NotNull String message) {
    exitWithMessage(consoleMode, message);
  }

  private static void showErrorDialog(@NotNull final String message) {
    try {
      // If the system look and feel cannot be set, the process exits without a dialog.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Throwable ignored) {
      exit(1);
      return;
    }
    // Swing components must be used on the event dispatch thread. The modal dialog blocks until it
    // is dismissed, and only then does the process exit.
    EventQueue.invokeLater(() -> {
      JOptionPane.showMessageDialog(null, message, "Error - Acme Inspector 2026.3.171", JOptionPane.ERROR_MESSAGE);
      exit(1);
    });
  }

  /**
   * Exits the JVM with the given status.
   */
  public static void exit(int status) {
    // Every exit in this class passes through here.
    System.exit(status);
  }
}
