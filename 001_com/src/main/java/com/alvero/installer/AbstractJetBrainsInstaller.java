/*
 * Installs the plugin into JetBrains IDE plugin directories. When `installPlugins` gets no
 * explicit directory, it searches per-OS locations for each name in `appCaches` and the Toolbox
 * apps tree for each name in `caches`. It passes every directory it finds to `copyFile`, together
 * with `installDir` and one shared result list. The copying happens during the call. The returned
 * `Runnable` only reports the collected list through `showResult`. `PluginDirectoryPanel` is the
 * page that supplies the optional explicit directory.
 */
package com.alvero.installer;

import com.alvero.ProfilerConfig;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.FileUtils;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.FileChooserDialog;

import java.io.File;
import java.util.ArrayList;

public abstract class AbstractJetBrainsInstaller extends Plugin<File> {

    public AbstractJetBrainsInstaller(@NotNull ServiceComponent component) {
        super(component);
    }

    /**
     * Chooser mode that `PluginDirectoryPanel` passes to its browse dialog when the user picks a
     * custom plugins directory.
     */
    @NotNull
    abstract FileChooserDialog.ChooserMode getInstallDirKind();

    @NotNull
    @Override
    public final Page<File> createPage() {
        return new PluginDirectoryPanel(this);
    }

    @NotNull
    protected final Runnable installPlugins(@Nullable2 File pluginDir, @NotNull File installDir, @NotNull String[] caches, @NotNull String... appCaches) {
        ArrayList<File> files = new ArrayList<File>();
        if (pluginDir == null) {
            // Each subpath is checked only under the current platform's layout.
            for (String appCache : appCaches) {
                if (ProfilerConfig.isMac) {
                    collectMacPlugins(files, installDir, appCache);
                } else if (ProfilerConfig.isWindows) {
                    collectWindowsPlugins(files, installDir, appCache);
                } else {
                    collectLinuxPlugins(files, installDir, appCache);
                }
            }

            String toolboxLocation;
            if (ProfilerConfig.isWindows) {
                toolboxLocation = "AppData\\Local\\JetBrains\\Toolbox\\apps";
            } else if (ProfilerConfig.isMac) {
                toolboxLocation = "Library/Application Support/JetBrains/Toolbox/apps";
            } else {
                toolboxLocation = ".local/share/JetBrains/Toolbox/apps";
            }
            // The Toolbox root is resolved against the user's home directory, e.g.
            // `<home>/.local/share/JetBrains/Toolbox/apps` on Linux.
            File toolboxDir = new File(ProfilerConfig.defaultHome, toolboxLocation);
            // Existence is only logged, not used as a guard; the listing below runs either way.
            Logger2.info("JetBrains toolbox: " + toolboxDir + " - " + (toolboxDir.exists() ? "exists" : "absent"));
            for (String cache : caches) {
                File cacheDir = new File(toolboxDir, cache);
                Logger2.info("JetBrains toolbox: " + cacheDir + " - " + (cacheDir.exists() ? "exists" : "absent"));
                // The Toolbox tree is searched at two depths. For example,
                // `apps/<cache>/<channel>/<build>.plugins` is used directly. If the candidate
                // lacks the `.plugins` suffix, its own children are searched one level further, as
                // in `apps/<cache>/<channel>/<build>/<name>.plugins`.
                for (File cacheSubDir : FileUtils.listFiles(cacheDir)) {
                    for (File pluginsCandidateDir : FileUtils.listFiles(cacheSubDir)) {
                        if (FileUtils.nameEndsWith(pluginsCandidateDir, ".plugins")) {
                            Logger2.info("JetBrains toolbox: " + getName() + " plugins directory found: " + pluginsCandidateDir);
                            copyFile(installDir, pluginsCandidateDir, files);
                        } else {
                            for (File pluginsPathCandidateDir : FileUtils.listFiles(pluginsCandidateDir)) {
                                if (FileUtils.nameEndsWith(pluginsPathCandidateDir, ".plugins")) {
                                    Logger2.info("JetBrains toolbox: " + getName() + " plugins directory found: " + pluginsPathCandidateDir);
                                    copyFile(installDir, pluginsPathCandidateDir, files);
                                }
                            }

                        }
                    }
                }
            }
        } else {
            copyFile(installDir, pluginDir, files);
        }

        // Reporting is deferred to the caller; the file list is already complete by now.
        return () -> showResult(files);
    }

    private static void collectWindowsPlugins(@NotNull ArrayList<File> outFiles, @NotNull File pluginsDir, @NotNull String cachesDirSubPath) {
        // Windows keeps plugins under Roaming, but the cache checked for presence lives under
        // Local.
        File roamingPluginsDir = new File(ProfilerConfig.defaultHome, "AppData\\Roaming\\JetBrains\\" + cachesDirSubPath + "\\plugins");
        File localCacheDir = new File(ProfilerConfig.defaultHome, "AppData\\Local\\JetBrains\\" + cachesDirSubPath + "\\caches");
        collectPluginsFrom(outFiles, pluginsDir, roamingPluginsDir, localCacheDir);
    }

    private static void collectLinuxPlugins(@NotNull ArrayList<File> outFiles, @NotNull File pluginsDir, @NotNull String cachesDirSubPath) {
        // Unlike the Windows and macOS variants, the Linux candidate is the version directory
        // itself, with no `plugins` suffix appended.
        File pluginsDirCandidate = new File(ProfilerConfig.defaultHome, ".local/share/JetBrains/" + cachesDirSubPath);
        File cacheDir = new File(ProfilerConfig.defaultHome, ".cache/JetBrains/" + cachesDirSubPath);
        collectPluginsFrom(outFiles, pluginsDir, pluginsDirCandidate, cacheDir);
    }


    private static void collectMacPlugins(@NotNull ArrayList<File> files, @NotNull File binDir, @NotNull String cachesDirSubPath) {
        File pluginsDirCandidate = new File(ProfilerConfig.defaultHome, "Library/Application Support/JetBrains/" + cachesDirSubPath + "/plugins");
        File cacheDir = new File(ProfilerConfig.defaultHome, "Library/Caches/JetBrains/" + cachesDirSubPath);
        collectPluginsFrom(files, binDir, pluginsDirCandidate, cacheDir);
    }

    /**
     * A version counts as present only if its cache directory exists. The plugins directory is
     * then created first, so `copyFile` has a target even when that version has no plugins yet.
     */
    private static void collectPluginsFrom(@NotNull ArrayList<File> files, @NotNull File binDir, @NotNull File pluginsDirCandidate, @NotNull File cacheDir) {
        if (cacheDir.isDirectory()) {
            FileUtils.mkdirs(pluginsDirCandidate);
            copyFile(binDir, pluginsDirCandidate, files);
        }
    }
}
