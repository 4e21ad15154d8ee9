/*
 * Opens files, URLs and help topics with the desktop's handlers, with fallbacks when they fail,
 * and writes a Linux launcher entry. openFile and browseUrl use java.awt.Desktop. On failure,
 * browseUrl and openFile outside Windows go to showUrlFallback, which launches the first browser
 * found via which, or else offers to copy the URL to the clipboard. revealFile uses platform
 * commands, on Linux trying Nautilus then Dolphin, and otherwise opens the parent directory. Two
 * static flags record which Linux file managers have failed, so later calls skip them.
 */
package com.alvero.ui;

import com.alvero.support.Platform;
import com.alvero.annotations.NotNull;
import com.alvero.home.InstallPaths;
import com.alvero.registry.BooleanPreference;
import com.alvero.registry.PreferenceStore;
import com.alvero.util.ConfigKey;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FieldAccessor;
import com.alvero.support.FileUtils;
import com.alvero.util.NumberParser;
import com.alvero.util.ProcessRunner;
import com.alvero.util.ReportedException;
import com.alvero.util.UrlUtils;
import com.alvero.util2.log.Log;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DesktopUtils {

  @NotNull
  public static final String SHOW_IN_FILE_MANAGER_LABEL = Platform.IS_WINDOWS ? "Show File in Explorer" :
                                                          Platform.IS_MAC ? "Show File in Finder" : "Show in File Manager";

  /**
   * On Windows a failure is rethrown as ReportedException. Elsewhere the display path itself is
   * handed to the browser fallback.
   */
  public static void openFile(@NotNull File file) {
    try {
      Desktop.getDesktop().open(file);
    } catch (Exception e) {
      final String path = FileUtils.toDisplayPath(file);
      Log.error("desktop: failed to open file " + path, e);
      if (Platform.IS_WINDOWS) {
        throw new ReportedException("Cannot open file \"" + path + "\"", e);
      } else {
        showUrlFallback(path);
      }
    }
  }

  /**
   * URI.create throws IllegalArgumentException for malformed text, which the same handler catches,
   * so a bad URL also ends in the fallback.
   */
  public static void browseUrl(@NotNull String url) {
    try {
      final URI uri = URI.create(url);
      Desktop.getDesktop().browse(uri);
    } catch (Exception e) {
      Log.error("desktop: failed to browse " + url, e);
      showUrlFallback(url);
    }
  }

  public static void openEncodedUrl(@NotNull String link) {
    browseUrl(UrlUtils.encode(link));
  }

  public static void openDefaultHelp() {
    openHelp(MenuIcons.Help.overview);
  }

  /**
   * Outside Windows, each candidate is checked with which. The first one found with exit code 0 is
   * started with the URL and the method returns; an exception only logs and moves to the next. On
   * Windows it goes straight to the dialog.
   */
  private static void showUrlFallback(@NotNull String url) {
    if (!Platform.IS_WINDOWS) {
      final String[] browsers = {"firefox", "chrome", "opera", "sensible-browser"};
      for (String browser : browsers) {
        try {
          if (new ProcessRunner("which", browser).runQuietly().exitCode == 0) {
            new ProcessRunner(browser, url).start();
            return;
          }
        } catch (Exception ex) {
          Log.debug("Cannot open url \"" + url + "\"", ex);
        }
      }
    }
    final String[] options = {"Copy URL", "Cancel"};
    String message =
        "Cannot launch web browser.\n" +
        "Please copy the URL, then manually open it in your web browser.";
    final int answer = Dialogs.showOptionDialog(
        message,"Error - Acme .NET Profiler 2025.9-b193",
        options,
        0,
        null);
    // Index 0 is "Copy URL". Any other answer, including a dismissed dialog, leaves the clipboard
    // untouched.
    if (answer == 0) {
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(url), null);
    }
  }

  public static void openHelp(@NotNull HelpTopic topic) {
    openEncodedUrl(topic.getUrl());
  }

  /**
   * Each branch returns on success. A failed command is reported and falls through to opening the
   * parent directory, as do Linux systems where neither file manager works.
   */
  public static void revealFile(@NotNull File file) {
    if (Platform.IS_WINDOWS) {
      try {
        java.lang.Runtime.getRuntime().exec(new String[]{"cmd", "/c", "explorer /select,\"" + file.getAbsolutePath() + "\""});
        return;
      } catch (Exception e) {
        Log.report(e);
      }
    } else if (Platform.IS_MAC) {
      try {
        java.lang.Runtime.getRuntime().exec(new String[]{"open", "-R", file.getAbsolutePath()});
        return;
      } catch (Exception e) {
        Log.report(e);
      }
    } else {
      // The flags are set only when a tool fails, such as when it is missing, too old or does not
      // launch. After that, later calls skip it for the life of the process, while a tool that
      // succeeded keeps being used.
      if (!nautilusChecked) {
        if (revealWithNautilus(file)) {
          return;
        }
        nautilusChecked = true;
      }
      if (!dolphinChecked) {
        if (revealWithDolphin(file)) {
          return;
        }
        dolphinChecked = true;
      }
    }
    openFile(file.getParentFile());
  }

  private static boolean nautilusChecked;
  private static boolean dolphinChecked;

  private static boolean revealWithNautilus(@NotNull File file) {
    final String nautilusPath = "/usr/bin/nautilus";
    if (!new File(nautilusPath).isFile()) {
      Log.warn("/usr/bin/nautilus does not exist");
      return false;
    }
    // Builds below major version 3 are refused. A version that cannot be parsed comes back as 0,
    // so unreadable output is refused too.
    final int MIN_NAUTILUS_VERSION_WITH_SELECT_OPTION = 3;
    final int nautilusMajorVersion = getNautilusMajorVersion(nautilusPath);
    Log.info("Nautilus major version=" + nautilusMajorVersion);
    if (nautilusMajorVersion < MIN_NAUTILUS_VERSION_WITH_SELECT_OPTION) {
      Log.error("nautilus does not support '--select' option");
      return false;
    }
    try {
      new ProcessRunner(nautilusPath, "--select", file.getAbsolutePath()).start();
      return true;
    } catch (final Throwable t) {
      Log.error("nautilus could not be launched", t);
      return false;
    }
  }

  /**
   * Parses the output even after a non-zero exit. For example, "GNOME nautilus 3.36.4" lowercases
   * to text matching "gnome nautilus 3." and yields 3; a missing match or an unparsable number
   * yields 0.
   */
  private static int getNautilusMajorVersion(@NotNull String nautilusPath) {
    final ProcessRunner.Result r = new ProcessRunner(nautilusPath, "--version").runAndCapture();
    if (r.exitCode != 0) {
      Log.warn("'nautilus --version' crashed; it might be the issue https://bugs.launchpad.net/ubuntu/+source/nautilus/+bug/1820859");
      // keep going
    }
    final String output = NumberParser.decode(r.output);
    Log.info("'nautilus --version' output=" + output);
    final Pattern pattern = Pattern.compile("gnome nautilus ([0-9]+)\\.");
    final Matcher matcher = pattern.matcher(output.toLowerCase());
    return matcher.find() ? NumberParser.parseInt(matcher.group(1), 0) : 0;
  }

  /**
   * Unlike Nautilus, Dolphin needs a zero exit and a "dolphin N." match in its output, but any
   * major version is accepted; "dolphin 21.12.3" passes, for instance.
   */
  private static boolean revealWithDolphin(@NotNull File file) {
    final String dolphinPath = "/usr/bin/dolphin";
    if (!new File(dolphinPath).isFile()) {
      Log.warn("dolphin does not exist");
      return false;
    }
    final ProcessRunner.Result r = new ProcessRunner(dolphinPath, "--version").runAndCapture();
    if (r.exitCode != 0) {
      Log.warn("dolphin version could not be checked (does not exist?): " + r.getSummary());
      return false;
    }
    final String output = NumberParser.decode(r.output);
    final Pattern pattern = Pattern.compile("dolphin ([0-9]+)\\.");
    final Matcher matcher = pattern.matcher(output.toLowerCase());
    if (!matcher.find()) {
      Log.error("unexpected output of \"dolphin --version\": " + output);
      return false;
    }
    try {
      new ProcessRunner(dolphinPath, "--select", file.getAbsolutePath()).start();
      return true;
    } catch (final Throwable t) {
      Log.error("dolphin could not be launched", t);
      return false;
    }
  }

  /**
   * Runs only on Linux and only when ~/.local/share/applications already exists, since the
   * directory is not created. Once the preference records a write, a file that has since
   * disappeared is not recreated, while an existing one is rewritten on each call.
   */
  public static void createDesktopEntry(@NotNull PreferenceStore settings) {
    if (!Platform.IS_LINUX) return;

    final String home = ConfigKey.USER_HOME.getValue();
    final File dir = new File(home, ".local/share/applications");
    if (!dir.isDirectory()) return;

    final File desktopFile = new File(dir, "acme-" + "ynp" + ".desktop");

    final BooleanPreference created = new BooleanPreference(settings, "desktop-file.created", false);
    if (created.get() && !desktopFile.exists()) {
      return;
    }
    final String appTitle = "Acme .NET Profiler";
    // Attempt to set window's WM_CLASS via AWT without JNI
    String startupWMClass = appTitle;
    // On the X11 toolkit, reflection sets its static awtAppClassName so that window class matches
    // the title. Any failure switches StartupWMClass to a fixed class-style name instead.
    try {
      final Class<? extends Toolkit> c = Toolkit.getDefaultToolkit().getClass();
      if ("sun.awt.X11.XToolkit".equals(c.getName())) {
        FieldAccessor<CharSequence> f = new FieldAccessor<>(c, "awtAppClassName");
        f.set(null, appTitle);
      }
    } catch (Throwable t) {
      startupWMClass = "com-alvero-Main";
    }
    // The quoted launcher path is followed by %f, so a file chosen in the desktop is passed as an
    // argument.
    final String desktopContent = "[Desktop Entry]\n" +
        "Type=Application\n" +
        "Version=1.0\n" +
        "Name=Acme .NET Profiler 2025.9-b193\n" +
        "Exec=\"" + InstallPaths.resolve("bin/profiler.sh") + "\" %f\n" +
        "Icon=" + InstallPaths.resolve("bin/profiler.ico") + "\n" +
        "Categories=Development;Java;Profiling;\n" +
        "Terminal=false\n" +
        "StartupWMClass=" + startupWMClass + "\n";
    try {
      FileUtils.writeText(desktopFile, desktopContent);
    } catch (IOException e) {
      Log.error("failed to write .desktop file: " + desktopFile.getAbsolutePath(), e);
      return;
    }
    created.set(true);
  }
}
