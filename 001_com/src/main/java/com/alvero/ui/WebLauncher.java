/*
 * Opens files, web pages and file-manager views, falling back step by step when a platform call
 * fails. openFile and browseUrl try java.awt.Desktop first; on failure they log and, except for
 * files on Windows, hand the text to showUrlFallback, which tries command-line browsers and
 * finally offers to copy it to the clipboard. showInFileManager selects the file with a platform
 * file manager and otherwise opens its parent directory through openFile. createDesktopEntry
 * separately writes a Linux .desktop launcher.
 */
package com.alvero.ui;

import com.alvero.OsInfo;
import com.alvero.actions.HelpAction;
import com.alvero.util2.CommandRunner;
import com.alvero.util2.Dialogs;
import com.alvero.util2.DevMode;
import com.alvero.support.FieldAccessor;
import com.alvero.support.NativeFieldAccessor;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.util2.log.Log;
import com.alvero.util2.SiteUrls;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.prefs.ConfigFlag;
import com.alvero.registry.PreferenceStore;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public final class WebLauncher {

    /**
     * Menu text chosen once from the operating system, matching what showInFileManager launches on
     * each.
     */
    @NotNull
    public static final String FILE_MANAGER_LABEL =
        OsInfo.IS_WINDOWS ? "Show File in Explorer" : OsInfo.IS_MAC ? "Show File in Finder" : "Show in File Manager";

    /**
     * Set after the first failed attempt with that file manager and never cleared, so later calls
     * in the same process skip it.
     */
    @SuppressWarnings("StaticNonFinalField")
    private static boolean nautilusUnavailable;
    @SuppressWarnings("StaticNonFinalField")
    private static boolean dolphinUnavailable;

    public static void openFile(@NotNull File file) {
        try {
            Desktop.getDesktop().open(file);
        } catch (Exception e) {
            String absolutePath = FileUtils.pathOf(file);
            Log.error("desktop: failed to open file " + absolutePath, e);
            // On Windows no fallback is tried and the caller gets the exception; elsewhere the
            // file path goes through the same fallback as a URL.
            if (OsInfo.IS_WINDOWS) {
                throw new FileAccessException("Cannot open file \"" + absolutePath + '\"', e);
            }
            showUrlFallback(absolutePath);
        }
    }

    public static void browseUrl(@NotNull String url) {
        try {
            // A malformed url fails here as well and is handled the same way as a browser failure.
            Desktop.getDesktop().browse(new URL(url).toURI());
        } catch (Exception e) {
            Log.error("desktop: failed to browse " + url, e);
            showUrlFallback(url);
        }
    }

    public static void browseFormattedUrl(@NotNull String url) {
        browseUrl(SiteUrls.resolveUrl(url));
    }

    /** browseUrl and browseFormattedUrl under the names the licence pages use. */
    public static void browse(@NotNull String url) {
        browseUrl(url);
    }

    public static void openPage(@NotNull String page) {
        browseFormattedUrl(page);
    }

    public static void logUnsupported() {
        HelpAction.openHelpTopic(HelpTopics.CloudTopics.GET_STARTED_JAVA);
    }

    private static void showUrlFallback(@NotNull String url) {
        if (!OsInfo.IS_WINDOWS) {
            // Each command is first checked with which, where a non-zero exit means it is absent
            // and the next is tried; the first one found is started with the url and the method
            // returns. An exception in either step is logged and the loop moves on.
            for (String launcher : new String[]{"firefox", "chrome", "opera", "sensible-browser"}) {
                try {
                    CommandRunner commandRunner = new CommandRunner("which", launcher);
                    CommandRunner.ProcessResult processResult = commandRunner.run();
                    if (processResult.exitCode != 0) {
                        continue;
                    }
                    commandRunner = new CommandRunner(launcher, url);
                    commandRunner.start();
                    return;
                } catch (Exception e) {
                    Log.warning("Cannot open url \"" + url + '\"', e);
                }
            }
        }
        // Reached directly on Windows and elsewhere when no command launched; a result of 0, the
        // Copy URL button, puts the url on the system clipboard, and any other result does
        // nothing.
        int option = Dialogs.showOptionDialog("Cannot launch web browser.\nPlease copy the URL, then manually open it in your web browser.",
            "Error - AlveRo Java Profiler 2024.9-b159", new String[] {"Copy URL", "Cancel"}, 0, null);
        if (option == 0) {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(url), null);
        }
    }

    public static void showInFileManager(@NotNull File file) {
        if (OsInfo.IS_WINDOWS) {
            try {
                // explorer /select highlights the file in its folder; the path is quoted so spaces
                // survive.
                Runtime.getRuntime().exec(new String[]{"cmd", "/c", "explorer /select,\"" + file.getAbsolutePath() + "\""});
                return;
            } catch (Exception e) {
                Log.exception(e);
            }
        } else if (OsInfo.IS_MAC) {
            try {
                // open -R reveals the file in its folder.
                Runtime.getRuntime().exec(new String[]{"open", "-R", file.getAbsolutePath()});
                return;
            } catch (Exception e) {
                Log.exception(e);
            }
        } else {
            // openInNautilus is tried before openInDolphin; each is skipped for good after its
            // first failure.
            if (!nautilusUnavailable) {
                if (openInNautilus(file)) {
                    return;
                }
                nautilusUnavailable = true;
            }
            if (!dolphinUnavailable) {
                if (openInDolphin(file)) {
                    return;
                }
                dolphinUnavailable = true;
            }
        }
        // Reached when every platform attempt failed or was skipped: the containing directory is
        // opened instead of selecting the file.
        openFile(file.getParentFile());
    }

    private static boolean openInNautilus(@NotNull File file) {
        String nautilus = "/usr/bin/nautilus";
        if (!new File(nautilus).isFile()) {
            Log.info(nautilus + " does not exist");
            return false;
        }
        // The --select option needs major version 3 or later; 0, meaning no version could be read,
        // also rejects this launcher.
        int majorVersion = getNautilusMajorVersion(nautilus);
        Log.debug("Nautilus major version=" + majorVersion);
        if (majorVersion < 3) {
            Log.error("nautilus does not support '--select' option");
            return false;
        }
        try {
            new CommandRunner(nautilus, "--select", file.getAbsolutePath()).start();
        } catch (Throwable e) {
            Log.error("nautilus could not be launched", e);
            return false;
        }
        return true;
    }

    private static int getNautilusMajorVersion(@NotNull String nautilus) {
        int majorVersion = 0;
        CommandRunner commandRunner = new CommandRunner(nautilus, "--version");
        CommandRunner.ProcessResult processResult = commandRunner.runAndCollect();
        // A failing --version run is only logged; its output is still parsed.
        if (processResult.exitCode != 0) {
            // https://bugs.launchpad.net/ubuntu/+source/nautilus/+bug/1820859
            Log.info("'nautilus --version' crashed; it might be the issue https://bugs.launchpad.net/ubuntu/+source/nautilus/+bug/1820859");
        }
        String text = StringUtils.asText(processResult.output);
        Log.debug("'nautilus --version' output=" + text);
        // Matching runs on lower-cased output, so text containing 'gnome nautilus 42.1' yields 42;
        // without a match the version stays 0.
        Matcher matcher = Pattern.compile("gnome nautilus ([0-9]+)\\.").matcher(text.toLowerCase());
        if (matcher.find()) {
            majorVersion = StringUtils.parseInt(matcher.group(1), 0);
        }
        return majorVersion;
    }

    private static boolean openInDolphin(@NotNull File file) {
        String dolphin = "/usr/bin/dolphin";
        if (!new File(dolphin).isFile()) {
            Log.info("dolphin does not exist");
            return false;
        }
        CommandRunner commandRunner = new CommandRunner(dolphin, "--version");
        CommandRunner.ProcessResult processResult = commandRunner.runAndCollect();
        if (processResult.exitCode != 0) {
            Log.info("dolphin version could not be checked (does not exist?): " + processResult.describe());
            return false;
        }
        String text = StringUtils.asText(processResult.output);
        // Only the presence of a version is required: 'dolphin 21.12.3' matches, and the number
        // itself is never compared.
        Matcher matcher = Pattern.compile("dolphin ([0-9]+)\\.").matcher(text.toLowerCase());
        if (!matcher.find()) {
            Log.error("unexpected output of \"dolphin --version\": " + text);
            return false;
        }
        try {
            commandRunner = new CommandRunner(dolphin, "--select", file.getAbsolutePath());
            commandRunner.start();
        } catch (Throwable e) {
            Log.error("dolphin could not be launched", e);
            return false;
        }
        return true;
    }

    public static void createDesktopEntry(@NotNull PreferenceStore globalPrefs) {
        // Nothing is written on other systems, in development mode, or when the user's
        // applications directory is absent.
        if (!OsInfo.IS_LINUX || DevMode.isEnabled()) {
            return;
        }
        String dirPath = SystemProperties.USER_HOME.getValue();
        File locaApplications = new File(dirPath, ".local/share/applications");
        if (!locaApplications.isDirectory()) {
return;
}
        File desktopFile = new File(locaApplications, "alvero-" + "yjp" + ".desktop");
        ConfigFlag flag = new ConfigFlag(globalPrefs, "desktop-file.created", false);
        // Once the flag is set, a missing file means it was removed after creation, so it is not
        // recreated; an existing file is rewritten on every call.
        if (flag.get() && !desktopFile.exists()) {
return;
}
        String appName = "AlveRo Java Profiler";
        try {
            // On the X11 toolkit the static awtAppClassName is overwritten so windows carry the
            // same class name that StartupWMClass declares below; if that reflection fails, the
            // entry declares the fallback name instead.
            Class<? extends Toolkit> toolkitClass = Toolkit.getDefaultToolkit().getClass();
            String toolkitName = toolkitClass.getName();
            if ("sun.awt.X11.XToolkit".equals(toolkitName)) {
                FieldAccessor<Object> accessor = new NativeFieldAccessor<>(toolkitClass, "awtAppClassName");
                accessor.set(null, appName);
            }
        } catch (Throwable ignore) {
            appName = "com-alvero-Main";
        }
        String desktopFileText = "[Desktop Entry]\n" +
                "Type=Application\n" +
                "Version=1.0\n" +
                "Name=AlveRo Java Profiler 2024.9-b159\n" +
                "Exec=\"" + CommandBuilder.getInstallationFilePath("bin/profiler.sh") + "\" %f\n" +
                "Icon=" + CommandBuilder.getInstallationFilePath("bin/profiler.ico") + '\n' +
                "Categories=Development;Java;Profiling;\n" +
                "Terminal=false\n" +
                "StartupWMClass=" + appName + '\n';
        try {
            // The flag is set only after a successful write, so a failed write is tried again on
            // the next call.
            FileUtils.writeText(desktopFile, desktopFileText);
        } catch (IOException e) {
            Log.error("failed to write .desktop file: " + desktopFile.getAbsolutePath(), e);
            return;
        }
        flag.set(true);
        return;
    }

}
