/*
 * Installs the plugin module into a NetBeans user directory. `installPlugin` first accepts the
 * chosen home only if it has an `ide` directory and `core.jar` contains a known version marker. It
 * reads `netbeans_default_userdir` from `etc/netbeans.conf` and expands its macros, then deletes
 * files left under the older `netbeans70` names. It copies the module jar, the module XML and,
 * when an enterprise cluster exists, an ant library. Finally it rewrites the installed jar with a
 * manifest built from a template stored inside that jar. `resolveNetBeansPath` hides the layout
 * differences, and failures surface as `SnapshotException`.
 */
package com.alvero.installer;

import com.alvero.Natives;
import com.alvero.ProfilerConfig;
import com.alvero.agentpath.CommandBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.ag.log.Logger2;
import com.alvero.ui.FileChooserDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

final class NetBeansInstaller extends IdePlugin {

    @NotNull
    private static final String JEE_MODULES_MACRO_KEY = "JEE_MODULES_MACRO";
    @NotNull
    private static final String USERDIR_PROPERTY = "netbeans_default_userdir";
    @NotNull
    private static final String MANIFEST_TEMPLATE = "manifest-template.mf";

    /**
     * Substrings searched for in the text of `core.jar`; any single match accepts the
     * installation.
     */
    private static final String[] VERSION_MARKERS = {"currentVersion=Apache NetBeans Platform Dev"};

    public NetBeansInstaller(@NotNull ServiceComponent component) {
        super(component);
    }

    @NotNull
    @Override
    IdeType getIde() {
        return IdeType.NETBEANS;
    }

    @Override
    @NotNull
    public String getExample() {
        return ProfilerConfig.isWindows ? "C:\\Program Files\\NetBeans" : (ProfilerConfig.isMac ? "/Applications/NetBeans/NetBeans.app" : "/opt/netbeans");
    }

    @NotNull
    @Override
    public String[] getExecutableNames() {
        // Relative executable paths checked under the chosen directory, two per platform, covering
        // both the plain and the nested home layouts.
        return ProfilerConfig.isWindows ? new String[] {"bin/netbeans.exe", "netbeans/bin/netbeans.exe"} : (ProfilerConfig.isMac ? new String[] {"bin/netbeans", "Contents/MacOS/netbeans"} : new String[] {"bin/netbeans", "netbeans/bin/netbeans"});
    }

    /**
     * It can be either {@code netbeansHome} or {@code netbeansHome}/netbeans .
     */
    @Override
    @NotNull
    FileChooserDialog.ChooserMode getChooserType() {
        return FileChooserDialog.ChooserMode.NETBEANS_INSTALLATION_DIR;
    }

    /**
     * @param sub - relative path to the searching file, Unix-style
     */
    @NotNull
    private static File resolveNetBeansPath(@NotNull File installDir, @NotNull String sub) {
        if (ProfilerConfig.isMac) {
            File candidate = new File(installDir, "Contents/Resources/NetBeans/" + sub);
            if (!candidate.exists()) {
                candidate = new File(installDir, "Contents/Resources/NetBeans/netbeans/" + sub);
                if (candidate.exists()) {
                    return candidate;
                }
            } else {
                return candidate;
            }
        } else {
            File candidate = new File(installDir, "netbeans/" + sub);
            if (candidate.exists()) return candidate;
        }
        return new File(installDir, sub);
    }

    @NotNull
    private File readDefaultUserDir(@NotNull File netbeansHome) {
        File confFile = resolveNetBeansPath(netbeansHome, "etc/netbeans.conf");
        if (!confFile.isFile()) {
            throw new SnapshotException("NetBeans configuration file does not exist:\n" + FileUtils.displayPath(confFile));
        }
        String userDirStr = null;
        try {
            String[] lines = FileUtils.readLines(confFile);
            for (String line : lines) {
                int index = line.indexOf('=');
                // Lines without `=` cannot hold the property and are skipped.
                if (index == -1) continue;
                if (!USERDIR_PROPERTY.equals(line.substring(0, index).trim())) continue;
                userDirStr = line.substring(index + 1).trim();
                if (userDirStr.startsWith("\"") && userDirStr.endsWith("\"")) {
                    userDirStr = userDirStr.substring(1, userDirStr.length() - 1);
                }
                userDirStr = Strings.replace(userDirStr, "${HOME}", ProfilerConfig.defaultHome.getAbsolutePath());
                if (userDirStr.contains("${DEFAULT_USERDIR_ROOT}")) {
                    // see netbeans.conf file inside netbeans installation directory
                    File userDirRoot;
                    if (ProfilerConfig.isWindows) {
                        String shellFolders = "Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders";
                        // On Windows the root comes from the per-user AppData folder recorded in
                        // the registry; without it the macro cannot be expanded, so installation
                        // stops.
                        String appData = Natives.getWinRegStringValue(2, shellFolders, "AppData", false);
                        if (Strings.isEmpty(appData)) {
                            throw new SnapshotException("Cannot obtain the value of \"AppData\" key in Windows Registry under\n" + "\"Software\\Microsoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders\n" + "which is needed to expand ${DEFAULT_USERDIR_ROOT} macro in\n" + FileUtils.displayPath(confFile));
                        }
                        userDirRoot = new File(appData, "NetBeans");
                    } else if (ProfilerConfig.isMac) {
                        userDirRoot = new File(ProfilerConfig.defaultHome, "Library/Application Support/NetBeans");
                    } else {
                        userDirRoot = new File(ProfilerConfig.defaultHome, ".netbeans");
                    }
                    userDirStr = Strings.replace(userDirStr, "${DEFAULT_USERDIR_ROOT}", userDirRoot.getAbsolutePath());
                }
                return new File(userDirStr);
            }
        } catch (IOException ignored) {
        }
        throw new SnapshotException("Cannot find property \"" + USERDIR_PROPERTY + "\" in NetBeans configuration file\n" + FileUtils.displayPath(confFile));
    }

    @NotNull
    public Runnable installPlugin(@Nullable2 File installDir) {
        Preconditions2.requireNonNull(installDir);
        if (!isValidInstallation(installDir)) {
            throw new SnapshotException(FileUtils.displayPath(installDir) + " does not seem to be a valid " + getDisplayName() + " installation directory");
        }
        // The user directory path is kept as a string and every target below is built from it.
        String userDir = FileUtils.displayPath(readDefaultUserDir(installDir));
        File enterpriseDir = resolveNetBeansPath(installDir, "enterprise");

        // Files under the older `netbeans70` names are removed before the new module is installed.
        deleteFile(new File(userDir, "config/Modules/com-alvero-plugin-netbeans70.xml"));
        deleteFile(new File(enterpriseDir, "ant/nblib/com-alvero-plugin-netbeans70.jar"));

        ArrayList<File> files = new ArrayList<File>();
        File distr = CommandBuilder.resolveInstallationFile("lib/netbeans-plugin");
        File plugin = new File(distr, "alvero-for-netbeans.jar");
        // The jar copied into `modules` has the same path as `targetPlugin` below, which is later
        // overwritten with the rewritten jar.
        copyFileElevated(plugin, new File(userDir, "modules"), files);
        copyFileElevated(new File(distr, "com-alvero-plugin-netbeans.xml"), new File(userDir, "config/Modules"), files);

        // The ant library is installed only when the enterprise cluster exists.
        if (enterpriseDir.isDirectory()) {
            copyFileElevated(new File(distr, "com-alvero-plugin-netbeans.jar"), new File(enterpriseDir, "ant/nblib"), files);
        }

        String template;
        // The template is read from the distribution jar, not from the copy just made.
        try (JarFile jar = new JarFile(plugin)) {
            JarEntry entry = jar.getJarEntry(MANIFEST_TEMPLATE);
            try (InputStream in = jar.getInputStream(entry)) {
                template = Strings.fromBytes(FileUtils.readBytes(in));
            }
        } catch (IOException e) {
            throw new SnapshotException("Cannot read from " + FileUtils.displayPath(plugin), e);
        }

        String requiredModules = "";
        if (enterpriseDir.isDirectory()) {
            requiredModules = buildModuleDependency(enterpriseDir, "org.netbeans.modules.j2eeserver/4", "modules/org-netbeans-modules-j2eeserver.jar");
            if (!requiredModules.isEmpty()) {
                // Each fragment ends with a newline and a space, so every dependency sits on a
                // manifest continuation line. The fixed JEE dependencies are appended only when
                // the j2eeserver version could be read; otherwise the macro becomes empty.
                requiredModules += "org.netbeans.modules.j2ee.sun.appsrv/1 = 1,\n" + " org.netbeans.modules.web.project > 1.0,\n" + " org.netbeans.api.web.webmodule,\n" + " org.netbeans.modules.j2eeapis/1,\n ";
            }
        }
        String manifestFile = Strings.replace(template, JEE_MODULES_MACRO_KEY, requiredModules);

        Manifest manifest = new Manifest();
        try {
            // Parsing the filled-in template into a `Manifest` before the jar is written means a
            // malformed template aborts the install with an unchecked exception.
            manifest.read(new ByteArrayInputStream(Strings.toBytes(manifestFile)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        File targetPlugin = new File(userDir, "modules/alvero-for-netbeans.jar");
        // `JarOutputStream` writes the new manifest itself. The original manifest entry is
        // therefore skipped to avoid a duplicate entry, and the template is skipped because it is
        // no longer needed; every other entry is copied unchanged.
        try (JarFile jar = new JarFile(plugin); JarOutputStream out = new JarOutputStream(new FileOutputStream(targetPlugin), manifest)) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry e = entries.nextElement();
                String name = e.getName();
                if (name.equals(JarFile.MANIFEST_NAME) || name.equals(MANIFEST_TEMPLATE)) continue;
                out.putNextEntry(e);
                try (InputStream i = jar.getInputStream(e)) {
                    FileUtils.copy(i, out);
                }
            }
        } catch (IOException e) {
            throw new SnapshotException("Cannot write file " + FileUtils.displayPath(targetPlugin), e);
        }
        // Reporting is deferred to the caller; all files are already written by now.
        return () -> showResult(files);
    }

    /**
     * The IDE home directory can be either {netbeansHome} or {netbeansHome}/netbeans.
     */
    private static boolean isValidInstallation(@NotNull File netbeansHome) {
        if (!resolveNetBeansPath(netbeansHome, "ide").isDirectory()) {
            return false;
        }
        File coreFile = resolveNetBeansPath(netbeansHome, "platform/core/core.jar");
        try {
            String coreInfo = FileUtils.readText(coreFile);
            for (String marker : VERSION_MARKERS) {
                if (coreInfo.contains(marker)) {
                    return true;
                }
            }
        } catch (IOException e) {
            throw new SnapshotException("Cannot detect NetBeans version: " + "error reading " + FileUtils.displayPath(coreFile), e);
        }
        return false;
    }

    @NotNull
    private static String buildModuleDependency(File installDir, String moduleName, @NotNull String relativePathToModule) {
        File module = new File(installDir, relativePathToModule);
        try (JarFile jar = new JarFile(module)) {
            return moduleName + " = " + jar.getManifest().getMainAttributes().getValue(new Attributes.Name("OpenIDE-Module-Implementation-Version")) + ",\n ";
        } catch (IOException e) {
            Logger2.error("Cannot read file: " + FileUtils.displayPath(module), e);
        }
        return "";
    }

    @NotNull
    @Override
    public Runnable createInstallTask(@Nullable2 Object object) {
        // The page's choice must be a `File` or null; any other object throws
        // `ClassCastException`.
        return installPlugin((File) object);
    }
}
