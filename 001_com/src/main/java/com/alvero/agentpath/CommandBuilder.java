/*
 * Locates the profiler's native agent library and other installation files, and builds JVM
 * command-line options that load it. Each path comes from a system property when that property is
 * non-empty; otherwise it is resolved under an installation directory two levels above the jar or
 * class root this class was loaded from. detectPlatform turns the current OS plus a CPU
 * architecture into a PlatformId, which supplies the agent's subdirectory and file name.
 * getCachedAgentPath and installAgent copy the library under the root from getAgentRootDirectory,
 * a path that must contain no spaces, and reuse an existing copy when its checksum or build number
 * shows it is current.
 */
package com.alvero.agentpath;

import com.alvero.Natives;
import com.alvero.SnapshotPaths;
import com.alvero.SystemInfo;
import com.alvero.VersionInfo;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.AppVersion;
import com.alvero.support.Checksum;
import com.alvero.support.CpuArch;
import com.alvero.support.FileUtils;
import com.alvero.support.Platform;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.support.env.EnvironmentCheck;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.Set;

public final class CommandBuilder {

    /**
     * System property naming the agent library file itself; getAgentPath checks it before every
     * other source and uses it as is, made absolute.
     */
    public static final @NotNull String agentPathProperty = "yk.agent.path";

    // a directory with yjpagent.dll/libyjpagent.so
    public static final @NotNull String agentDirProperty = "yk.agent.dir";

    // a directory with per-platform agent subdirectories
    public static final @NotNull String agentPlatformsDirProperty = "yk.agent.platforms.dir";

    // installation directory, containing lib/ and bin/
    public static final @NotNull String installationDirProperty = "yk.installation.dir";

    // lib/ directory
    public static final @NotNull String libDirProperty = "yk.lib.dir";

    private CommandBuilder() {}


    /**
     * Decodes a URL path: each %XX pair becomes one byte and every other char is cast to one byte,
     * then the bytes are decoded with Strings.CHARSET, so "a%20b" gives "a b". The byte array is
     * sized to the input length, which is enough because every step writes at most one byte. A '%'
     * with fewer than two chars after it makes charAt throw, and non-hex digits make parseInt
     * throw.
     */
    private static @NotNull String percentDecode(@NotNull String encoded) {
        byte[] bytes = new byte[encoded.length()];
        int i1 = 0;
        for (int i = 0; i < encoded.length(); ++i) {
            char c = encoded.charAt(i);
            if (c == '%') {
                String hex = "" + encoded.charAt(++i) + encoded.charAt(++i);
                int code = Integer.parseInt(hex, 16);
                bytes[i1++] = (byte) code;
            } else {
                bytes[i1++] = (byte) c;
            }
        }
        return new String(bytes, 0, i1, Strings.CHARSET);
    }

    public static @NotNull File getCodeDirectory() {
        return getClassLocation(new CommandBuilder().getClass());
    }

    /**
     * Cuts the class's own resource path off the URL path. For a jar, getPath returns
     * "file:/opt/app/lib/a.jar!/com/x/Foo.class"; removing "/com/x/Foo.class" leaves
     * "file:/opt/app/lib/a.jar!", cutting at the last '!' leaves "file:/opt/app/lib/a.jar", and
     * dropping "file:" and decoding gives /opt/app/lib/a.jar. For a class directory,
     * "/opt/classes/com/x/Foo.class" gives /opt/classes.
     */
    public static @NotNull File getClassLocation(@NotNull Class<?> cls) {
        String classNamePath = "/" + cls.getName().replace('.', '/') + ".class";
        // notNull fails here if the class cannot find its own .class resource.
        URL url = Preconditions2.notNull(cls.getResource(classNamePath));
        String path = url.getPath();
        path = path.substring(0, path.length() - classNamePath.length());
        if ("jar".equals(url.getProtocol())) {
            int p = path.lastIndexOf('!');
            path = path.substring(0, p);
        }
        path = percentDecode(Strings.stripPrefix(path, "file:"));
        return new File(path).getAbsoluteFile();
    }

    /**
     * With the property unset, the jar /opt/app/lib/a.jar yields /opt/app: the first parent is
     * lib, the second is the installation root.
     */
    public static @NotNull File getInstallationDirectory() {
        String installationDir = System.getProperty(installationDirProperty, "");
        if (!installationDir.isEmpty()) {
            return new File(installationDir).getAbsoluteFile();
        }
        File codeDirectory = getCodeDirectory(); // ../../
        return codeDirectory.getParentFile().getParentFile();
    }

    /**
     * yk.lib.dir overrides the lib directory; otherwise it is <installation>/lib, so "x.jar"
     * resolves to /opt/app/lib/x.jar.
     */
    public static @NotNull String getLibFilePath(String fileName) {
        String libDir = System.getProperty(libDirProperty, "");
        if (libDir.isEmpty()) {
            libDir = getInstallationFilePath("lib");
        }
        return new File(libDir, fileName).getAbsolutePath();
    }

    public static @NotNull File resolveInstallationFile(String relativePath) {
        return new File(getInstallationDirectory(), relativePath);
    }

    /**
     * This alias and the two below resolve relativePath against the installation directory without
     * making the result absolute.
     */
    public static @NotNull File getInstallFile(@NotNull String relativePath) { return resolveInstallationFile(relativePath); }

    public static @NotNull File getFile(@NotNull String relativePath) { return resolveInstallationFile(relativePath); }

    public static @NotNull File forBinary(@NotNull String relativePath) { return resolveInstallationFile(relativePath); }

    /**
     * Alias of getLibFilePath.
     */
    public static @NotNull String normalizePath(@NotNull String libRelativePath) { return getLibFilePath(libRelativePath); }

    /**
     * Alias of getInstallationFilePath.
     */
    public static @NotNull String resolveHomePath(@NotNull String relativePath) { return getInstallationFilePath(relativePath); }

    /**
     * Alias of getLibFilePath.
     */
    public static @NotNull String resolveToolPath(@NotNull String fileName) { return getLibFilePath(fileName); }

    public static @NotNull String getInstallationFilePath(@NotNull String relativePath) {
        return resolveInstallationFile(relativePath).getAbsolutePath();
    }

    /**
     * ("/a/lib.so", "p") gives "-agentpath:/a/lib.so=p"; a null or empty withParams leaves out the
     * '=' entirely.
     */
    public static @NotNull String buildAgentOption(@NotNull String agentPath, @Nullable2 String withParams) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("-agentpath:").append(agentPath);
        if (withParams != null && !withParams.isEmpty()) {
            sb.append('=').append(withParams);
        }
        return sb.toString();
    }

    public static @NotNull String getAgentPath(@NotNull PlatformId platformId) {
        String directAgentPath = System.getProperty(agentPathProperty, "");
        if (!directAgentPath.isEmpty()) {
            return new File(directAgentPath).getAbsolutePath();
        }
        String agentDir = System.getProperty(agentDirProperty, "");
        if (!agentDir.isEmpty()) {
            return new File(agentDir, platformId.getFileName()).getAbsolutePath();
        }
        String agentPlatformsDir = System.getProperty(agentPlatformsDirProperty, "");
        if (!agentPlatformsDir.isEmpty()) {
            String relativePath = platformId.getPlatformName() + File.separator + platformId.getFileName();
            return new File(agentPlatformsDir, relativePath).getAbsolutePath();
        }
        return getInstallationFilePath(platformId.getAgentFilePath());
    }

    public static @NotNull String getAgentPath(@NotNull CpuArch cpuArch) {
        return getAgentPath(detectPlatform(cpuArch));
    }

    /** The profiler library that a launched process of this architecture loads. */
    public static @NotNull String systemDllPaths(@NotNull CpuArch cpuArch) { return getAgentPath(cpuArch); }

    /**
     * Uses the detected architecture of the running process.
     */
    public static @NotNull String getAgentPath() {
        return getAgentPath(getCurrentPlatform());
    }

    public static @NotNull PlatformId getCurrentPlatform() {
        return detectPlatform(CpuArch.detect());
    }

    /**
     * The OS always comes from the running process, so only arch varies; the musl check on Linux
     * x86-64 and ARM-64 picks the musl build. Both Mac architectures map to the single MAC id. Any
     * other pair, such as Windows with ARM_32 or Mac with X86_32, throws a RuntimeException.
     */
    public static @NotNull PlatformId detectPlatform(@NotNull CpuArch arch) {
        Platform platform = Platform.getCurrent();

        PlatformId platformId;
        if (platform == Platform.WINDOWS && arch == CpuArch.X86_64) {
            platformId = PlatformId.WINDOWS_X86_64;
        } else if (platform == Platform.WINDOWS && arch == CpuArch.ARM_64) {
            platformId = PlatformId.WINDOWS_ARM_64;
        } else if (platform == Platform.WINDOWS && arch == CpuArch.X86_32) {
            platformId = PlatformId.WINDOWS_X86_32;
        } else if (platform == Platform.LINUX && arch == CpuArch.X86_64) {
            platformId = EnvironmentCheck.isMusl() ? PlatformId.LINUX_MUSL_X86_64 : PlatformId.LINUX_X86_64;
        } else if (platform == Platform.LINUX && arch == CpuArch.X86_32) {
            platformId = PlatformId.LINUX_X86_32;
        } else if (platform == Platform.LINUX && arch == CpuArch.ARM_32) {
            platformId = PlatformId.LINUX_ARM_32;
        } else if (platform == Platform.LINUX && arch == CpuArch.ARM_64) {
            platformId = EnvironmentCheck.isMusl() ? PlatformId.LINUX_MUSL_ARM_64 : PlatformId.LINUX_ARM_64;
        } else if (platform == Platform.LINUX && arch.isRiscV()) {
            platformId = PlatformId.LINUX_RISCV_64;
        } else if (platform == Platform.MAC && (arch == CpuArch.X86_64 || arch == CpuArch.ARM_64)) {
            platformId = PlatformId.MAC;
        } else {
            throw new RuntimeException("Unsupported platform: " + SystemInfo.OS_NAME + " " + arch);
        }
        return platformId;
    }

    /**
     * Feeds the full contents of each file, in argument order, into one Checksum; a read failure
     * is rethrown as SnapshotException naming the file.
     */
    private static long computeChecksum(@NotNull File... files) {
        Checksum c = new Checksum();
        for (File f: files) {
            byte[] bytes;
            try {
                bytes = FileUtils.readBytes(f);
            } catch (IOException e) {
                throw new SnapshotException("Cannot access the agent file: " + FileUtils.describePath(f), e);
            }
            c.update(bytes);
        }
        return c.getValue();
    }

    public static @NotNull String getCachedAgentPath(@NotNull CpuArch wrapperArch) {
        PlatformId platformId = detectPlatform(wrapperArch);

        String agentPath = getAgentPath(wrapperArch);

        boolean needCache = agentPath.contains(" ")
                || SystemProperties.getBooleanProperty("yjp.force.agent.copy", false);

        if (!needCache) {
            return agentPath;
        }

        // copy the agent to a directory keyed by version, platform and checksum
        File agentFile = new File(agentPath);
        long checksum = computeChecksum(agentFile);

        // getAgentRootDirectory throws SnapshotException if no space-free root can be found, so a
        // space in the agent path cannot be worked around then.
        File cachedAgentDir = Paths.get(getAgentRootDirectory(),
                VersionInfo.getVersion().getVersionString(),
                platformId.getPlatformName(),
                Strings.formatHex(checksum, 8)).toFile();
        FileUtils.ensureDirectory(cachedAgentDir);

        File cachedAgentFile = new File(cachedAgentDir, agentFile.getName());
        if (!cachedAgentFile.exists()) {
            try {
                FileUtils.copyFile(agentFile, cachedAgentFile);
            } catch (IOException e) {
                throw new SnapshotException("Cannot copy the agent to " + FileUtils.describePath(cachedAgentFile), e);
            }
        }
        return cachedAgentFile.getAbsolutePath();
    }

    /**
     * The installed copy lives in <root>/current on Linux and in current/64 or current/32
     * elsewhere, chosen by the architecture's bitness. The build number is read from that
     * installed copy, not from the source.
     */
    public static String installAgent(@NotNull CpuArch wrapperArch) {
        Preconditions2.checkState(false);

        File origAgentFile = new File(getAgentPath(wrapperArch));
        File rootDir = new File(getAgentRootDirectory());
        FileUtils.ensureDirectory(rootDir);

        File currentDir = new File(rootDir,  SystemInfo.IS_LINUX
                ? "current"
                : "current" + File.separator + (wrapperArch.is64Bit() ? "64" : "32"));
        FileUtils.ensureDirectory(currentDir);

        File agentFile = new File(currentDir, origAgentFile.getName());

        boolean needCopy;
        AppVersion origVer = readBuildNumber(agentFile);
        // The installed copy is replaced when it is missing or has no readable build number, when
        // the running version is newer than it, or when the versions match but the checksums
        // differ. A copy from a newer build is kept.
        if (origVer == null) {
            // file is missing or has no readable build number
            needCopy = true;
        } else if (VersionInfo.getVersion().compareVersion(origVer) >= 0) {
            // source is newer or equals
            if (VersionInfo.getVersion().compareVersion(origVer) > 0) {
                needCopy = true;
            } else {
                needCopy = computeChecksum(origAgentFile) != computeChecksum(agentFile);
            }
        } else {
            needCopy = false;
        }

        if (needCopy) {
            try {
                FileUtils.copyFile(origAgentFile, agentFile);
            } catch (IOException e) {
                throw new SnapshotException("Cannot copy the agent to " + FileUtils.describePath(agentFile), e);
            }
        }

        // Reads the installed file once to confirm it is readable, whether or not it was just
        // copied.
        try {
            FileUtils.readBytes(agentFile);  // check access
        } catch (IOException e) {
            throw new SnapshotException("Cannot access the agent file: " + FileUtils.describePath(agentFile), e);
        }

        return agentFile.getAbsolutePath();
    }

    /**
     * On Windows the root is built on the PROGRAMDATA environment variable, which must be set and
     * contain no spaces; elsewhere it is SnapshotPaths.YJP_DIR. The final space check therefore
     * only adds anything on other systems.
     */
    private static String getAgentRootDirectory() {
        String agentRootDir;
        if (SystemInfo.IS_WINDOWS) {
            String programData = Strings.nullToEmpty(System.getenv("PROGRAMDATA"));
            if (programData.isEmpty() || programData.contains(" ")) {
                throw new SnapshotException("Cannot compose agent path: the profiler installation directory has space "
                        + "characters in its path.\n"
                        + "Re-install the profiler to a directory without space characters in its path.");
            }
            agentRootDir = programData + "\\AlveRo";
        } else {
            agentRootDir = SnapshotPaths.YJP_DIR.getAbsolutePath();
        }

        if (agentRootDir.contains(" ")) {
            throw new SnapshotException("Cannot compose agent path: both the profiler installation directory  and \""
                    + agentRootDir + "\" have space characters in their paths.\n"
                    + "Re-install the profiler to a directory without space characters in its path.");
        }
        return agentRootDir;
    }

    /**
     * Scans the file as text for "full_build_number: " and parses the token up to the next space.
     * It returns null if the file can't be read, the marker is missing, no space follows the
     * token, or tryParse rejects it.
     */
    private static @Nullable2 AppVersion readBuildNumber(@NotNull File exe) {
        String version;
        try {
            version = FileUtils.readText(exe);
        } catch (IOException e) {
            return null;
        }
        String s = "full_build_number: ";
        int sIndex = version.indexOf(s);
        if (sIndex < 0) {
            return null;
        }
        int startIndex = sIndex + s.length();
        int endIndex = version.indexOf(' ', startIndex);
        if (endIndex < 0) {
            return null;
        }
        return AppVersion.tryParse(version.substring(startIndex, endIndex));
    }

    /**
     * Re-creates a set system property as a JVM option: property "a.b" with value "x" gives
     * "-Da.b=x"; an unset or empty property gives null.
     */
    public static @Nullable2 String getSystemPropertyOption(@NotNull String prop) {
        String s = System.getProperty(prop, "");
        if (s.isEmpty()) {
            return null;
        }
        return "-D" + prop + "=" + s;
    }

    /**
     * LinkedHashSet keeps the insertion order and drops repeats, so currentArch, added last, only
     * shows up if it was not already listed. On glibc Linux x86 with a 64-bit process the result
     * is [X86_64, X86_32]; on musl it is just [X86_64]. Windows always includes X86_32, and Mac
     * only ever lists the current architecture.
     */
    public static @NotNull CpuArch[] getSupportedArchitectures() {
        Platform platform = Platform.getCurrent();
        CpuArch currentArch = CpuArch.detect();
        Set<CpuArch> archs = new LinkedHashSet<>();
        if (platform == Platform.LINUX && currentArch.isArm()) {
            if (Natives.is64Bit()) {
                archs.add(CpuArch.ARM_64);
            }
            if (!EnvironmentCheck.isMusl()) {
                archs.add(CpuArch.ARM_32);
            }
        }
        if (platform == Platform.LINUX && currentArch.isX86()) {
            if (Natives.is64Bit()) {
                archs.add(CpuArch.X86_64);
            }
            if (!EnvironmentCheck.isMusl()) {
                archs.add(CpuArch.X86_32);
            }
        }
        if (platform == Platform.WINDOWS) {
            if (Natives.is64Bit()) {
                archs.add(CpuArch.X86_64);
            }
            if (Natives.isWindowsArm()) {
                archs.add(CpuArch.ARM_64);
            }
            archs.add(CpuArch.X86_32);
        }
        archs.add(currentArch);
        return archs.toArray(new CpuArch[0]);
    }

    /**
     * Alias of getSupportedArchitectures.
     */
    public static @NotNull CpuArch[] supportedArchitectures() { return getSupportedArchitectures(); }
}
