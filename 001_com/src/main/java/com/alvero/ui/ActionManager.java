/*
 * Static helpers that hand files, URLs and help topics to the desktop, reveal a file in the
 * platform's file manager, and on Linux write a desktop entry for the launcher. Most public
 * methods are thin aliases that funnel into browseUrl, openHelpPage, openFile or
 * revealInFileManager. When the Desktop API fails, openUrlFallback takes over: on non-Windows
 * systems it tries command-line browsers, and it ends with a dialog that offers to copy the URL to
 * the clipboard. On Linux, reveal tries Nautilus and then Dolphin. Two static flags remember which
 * of them has failed, so later calls skip it.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.support.FileUtils;
import com.alvero.support.SiteLinks;
import com.alvero.support.SnapshotException;
import com.alvero.support.NativeFieldAccessor;
import com.alvero.support.Dialogs;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.support.ToolProcess;
import com.alvero.ag.log.Logger2;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ActionManager {
  /**
   * Chosen once at class load from the platform flags: Explorer on Windows, Finder on macOS, and a
   * generic wording elsewhere.
   */
  @NotNull
  public static final String SHOW_FILE_LABEL =
      ProfilerConfig.isWindows
          ? "Show File in Explorer"
          : (ProfilerConfig.isMacOs ? "Show File in Finder" : "Show in File Manager");
  /**
   * Shares the reveal label's text and has no wording of its own.
   */
  @NotNull
  public static final String OPEN_FILE_LABEL = SHOW_FILE_LABEL;

  /**
   * Set only after a failed Nautilus reveal. Once true, revealInFileManager skips Nautilus for the
   * rest of the JVM's life. A success leaves it false, so Nautilus is tried again on the next
   * call. dolphinChecked works the same way for Dolphin.
   */
  private static boolean nautilusChecked;
  private static boolean dolphinChecked;

  public static void openFile(@NotNull File file) {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // Desktop.open hands the file to its associated program. Any exception, including an
    // unsupported Desktop, lands in the catch.
    try {
      Desktop.getDesktop().open(file);
    } catch (Exception e) {
      String path = FileUtils.getDisplayPath(file);
      Logger2.error("desktop: failed to open file " + path, e);

      // On Windows the failure reaches the caller as a SnapshotException. Elsewhere the display
      // path goes to the browser fallback, which may end in the copy dialog.
      if (ProfilerConfig.isWindows) {
        throw new SnapshotException("Cannot open file \"" + path + "\"", e);
      }

      openUrlFallback(path);
    }
  }

  public static void showFile(@NotNull File file) {
    revealInFileManager(file);
  }

  /** A text output file, opened by the system's program for it, as openFile. */
  public static void openInEditor(@NotNull File file) {
    openFile(file);
  }

  /** The help topic, as openHelp (the IDE plugin installers' "complete" step). */
  public static void perform(@NotNull HelpText topic) {
    openHelp(topic);
  }

  /** The Connection Broker's help page. */
  public static void showConnectionBroker() {
    openHelp(ActionResources.connectionBroker);
  }

  public static void browseUrl(@NotNull String url) {
    if (url == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    try {
      // URI.create rejects a malformed string with an exception that the same catch handles, so a
      // bad URL also reaches the fallback.
      URI uri = URI.create(url);
      Desktop.getDesktop().browse(uri);
    } catch (Exception e) {
      Logger2.error("desktop: failed to browse " + url, e);
      openUrlFallback(url);
    }
  }

  public static void browseEscapedUrl(@NotNull String uri) {
    if (uri == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // SiteLinks.toSiteUrl turns the site path into the full URL that browseUrl opens.
    browseUrl(SiteLinks.toSiteUrl(uri));
  }

  public static void openDefaultHelp() {
    openHelpPage(ActionResources.HelpTopics.getStartedJava);
  }

  private static void openUrlFallback(@NotNull String url) {
    if (url == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // open uri in a web browser
    if (!ProfilerConfig.isWindows) {
      // Each candidate is probed with `which`. The first one that exits with 0 is launched without
      // waiting, and the method returns. An exception from the probe or the launch is logged at
      // debug level, and the loop moves on to the next name.
      for (String browser : new String[] {"firefox", "chrome", "opera", "sensible-browser"}) {
        try {
          if (new ToolProcess("which", browser).execute().exitCode == 0) {
            new ToolProcess(browser, url).executeAsync();
            return;
          } else {
            continue;
          }
        } catch (Exception e) {
          Logger2.debug("Cannot open url \"" + url + "\"", e);
        }
      }
    }

    // Reached on Windows, or when no candidate browser could be found and launched. Option index 0
    // is "Copy URL", so only r == 0 copies; any other result leaves the clipboard untouched.
    int r =
        Dialogs.showDialog(
            "Cannot launch web browser.\n"
                + "Please copy the URL, then manually open it in your web browser.",
            "Error - Acme Analyzer 2026.3.171",
            new String[] {"Copy URL", "Cancel"},
            0,
            null);
    if (r == 0) {
      Toolkit.getDefaultToolkit()
          .getSystemClipboard()
          .setContents(new StringSelection(url), null);
    }
  }

  /**
   * show, showHelp and openHelp are plain aliases of openHelpPage.
   */
  public static void show(@NotNull HelpText topic) {
    openHelpPage(topic);
  }

  public static void showHelp(@NotNull HelpText topic) {
    openHelpPage(topic);
  }

  public static void openHelp(@NotNull HelpText topic) {
    openHelpPage(topic);
  }

  public static void openUrl(@NotNull String url) {
    browseUrl(url);
  }

  /**
   * Opens a page of the product site; the empty path opens the site's home page.
   */
  public static void openBrowser(@NotNull String path) {
    browseEscapedUrl(path);
  }

  public static void openHelpPage(@NotNull HelpText topic) {
    if (topic == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    browseEscapedUrl(topic.toUrl());
  }

  public static void revealInFileManager(@NotNull File file) {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // On Windows, cmd runs explorer /select with the quoted absolute path, so the folder opens
    // with the file highlighted. If exec throws, the error is logged and control falls through to
    // opening the parent directory.
    if (ProfilerConfig.isWindows) {
      try {
        Runtime.getRuntime()
            .exec(new String[] {"cmd", "/c", "explorer /select,\"" + file.getAbsolutePath() + "\""});
        return;
      } catch (Exception e) {
        Logger2.error(e);
      }
    } else if (ProfilerConfig.isMacOs) {
      try {
        // On macOS, open -R reveals the file in Finder. An exec failure falls through the same way
        // as on Windows.
        Runtime.getRuntime().exec(new String[] {"open", "-R", file.getAbsolutePath()});
        return;
      } catch (Exception e) {
        Logger2.error(e);
      }
    } else {
      // Other systems try Nautilus first, then Dolphin. Each is skipped once its flag is set, and
      // a failed attempt sets the flag and moves on to the next one.
      if (!nautilusChecked) {
        if (revealInNautilus(file)) {
          return;
        } else {
          nautilusChecked = true;
        }
      }

      if (!dolphinChecked) {
        if (revealInDolphin(file)) {
          return;
        } else {
          dolphinChecked = true;
        }
      }
    }

    // If none of the above methods succeeded, open the parent directory instead
    // (not selecting the file itself):
    openFile(file.getParentFile());
  }

  private static boolean revealInNautilus(@NotNull File file) {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    String nautilusPath = "/usr/bin/nautilus";

    if (!new File(nautilusPath).isFile()) {
      Logger2.warn(nautilusPath + " does not exist");
      return false;
    }

    // Nautilus is used only from major version 3. For example, "GNOME nautilus 3.36.3" parses to 3
    // and passes, while output the pattern cannot match yields 0 and is rejected.
    final int majorToSupportSelectOption = 3;

    int major = nautilusMajorVersion(nautilusPath);
    Logger2.info("Nautilus major version=" + major);
    if (major < majorToSupportSelectOption) {
      Logger2.error("nautilus does not support '--select' option");
      return false;
    }

    try {
      new ToolProcess(nautilusPath, "--select", file.getAbsolutePath()).executeAsync();
      return true;
    } catch (Throwable e) {
      Logger2.error("nautilus could not be launched", e);
      return false;
    }
  }

  private static int nautilusMajorVersion(@NotNull String nautilusPath) {
    if (nautilusPath == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    ToolProcess.ProcessResult result = new ToolProcess(nautilusPath, "--version").executeOrError();
    // A non-zero exit is only warned about. The output is still parsed, so a --version run that
    // crashes after printing its version still counts.
    if (result.exitCode != 0) {
      Logger2.warn(
          "'nautilus --version' crashed; it might be the issue https://bugs.launchpad.net/ubuntu/+source/nautilus/+bug/1820859");
      // Not returning
    }

    String output = Strings.joinLines(result.stdoutLines);
    Logger2.info("'nautilus --version' output=" + output);

    // The output is lowercased so the pattern matches regardless of case. The digits before the
    // first dot of the first match are the major version.
    Matcher m = Pattern.compile("gnome nautilus ([0-9]+)\\.").matcher(output.toLowerCase());
    return m.find() ? Strings.parseInt(m.group(1), 0) : 0;
  }

  private static boolean revealInDolphin(@NotNull File file) {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    String dolphinPath = "/usr/bin/dolphin";
    if (!new File(dolphinPath).isFile()) {
      Logger2.warn("dolphin does not exist");
      return false;
    }

    // Unlike the Nautilus check, a non-zero exit here aborts. The version number is never
    // compared; the output only has to contain "dolphin N.", as "dolphin 21.12.3" does.
    ToolProcess.ProcessResult result = new ToolProcess(dolphinPath, "--version").executeOrError();
    if (result.exitCode != 0) {
      Logger2.warn("dolphin version could not be checked (does not exist?): " + result.describe());
      return false;
    }

    String output = Strings.joinLines(result.stdoutLines);

    Matcher m = Pattern.compile("dolphin ([0-9]+)\\.").matcher(output.toLowerCase());
    if (!m.find()) {
      Logger2.error("unexpected output of \"dolphin --version\": " + output);
      return false;
    }

    try {
      new ToolProcess(dolphinPath, "--select", file.getAbsolutePath()).executeAsync();
      return true;
    } catch (Throwable e) {
      Logger2.error("dolphin could not be launched", e);
      return false;
    }
  }

  public static void install(@NotNull PreferenceStore registry) {
    if (registry == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // Runs only on Linux, and only when ~/.local/share/applications already exists; the directory
    // is never created.
    if (!ProfilerConfig.isLinux) {
      return;
    }

    String userHome = SystemProperties.USER_HOME.get();
    final File appDir = new File(userHome, ".local/share/applications");
    if (!appDir.isDirectory()) {
      return;
    }

    final File f = new File(appDir, "acme-yjp.desktop");

    // The preference records that the entry was written once. If it is set and the file is gone,
    // the entry is not recreated. If the file is still present, it is rewritten on every call. If
    // the preference is unset, the file is created.
    BooleanPreference desktopFileCreated = new BooleanPreference(registry, "desktop-file.created", false);
    if (desktopFileCreated.getValue()) {
      // The file was created before; if it has been removed since, don't recreate it:
      if (!f.exists()) {
        return;
      }
    }

    String wmClass = "Acme Analyzer";
    try {
      // Under the X11 toolkit, reflection sets the toolkit's static awtAppClassName to the name
      // written as StartupWMClass, so the two agree. Any failure switches the written class to
      // "com-alvero-Main".
      Class<?> kls = Toolkit.getDefaultToolkit().getClass();
      if ("sun.awt.X11.XToolkit".equals(kls.getName())) {
        NativeFieldAccessor<Object> awtAppClassName =
            new NativeFieldAccessor<>(kls, "awtAppClassName");
        awtAppClassName.set(null, wmClass);
      }
    } catch (Throwable e) {
      wmClass = "com-alvero-Main";
    }

    // The Exec line quotes the launcher path and passes %f, the desktop-entry field code for a
    // single file argument.
    String content =
        "[Desktop Entry]\n"
            + "Type=Application\n"
            + "Version=1.0\n"
            + "Name=Acme Analyzer 2026.3.171\n"
            + "Exec=\""
            + CommandBuilder.getInstallationFilePath("bin/profiler.sh")
            + "\" %f\n"
            + "Icon="
            + CommandBuilder.getInstallationFilePath("bin/profiler.ico")
            + "\n"
            + "Categories=Development;Java;Profiling;\n"
            + "Terminal=false\n"
            + "StartupWMClass="
            + wmClass
            + "\n";

    try {
      // A write failure is logged and returns before the preference is set, so the next install
      // call tries again.
      FileUtils.writeText(f, content);
    } catch (IOException e) {
      Logger2.error("failed to write .desktop file: " + f.getAbsolutePath(), e);
      return;
    }

    desktopFileCreated.setValue(true);
  }
}
