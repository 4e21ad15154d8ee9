/*
 * Lists each platform the agent library ships for, giving its directory name under the
 * installation's bin and its library file name. Linux entries use the default .so name; Mac and
 * Windows name theirs explicitly.
 */
package com.alvero.agentpath;

import com.alvero.annotations.NotNull;

import java.io.File;

public enum PlatformId {
    LINUX_ARM_32("linux-arm-32"),
    LINUX_ARM_64("linux-arm-64"),
    LINUX_MUSL_ARM_64("linux-musl-arm-64"),
    LINUX_MUSL_X86_64("linux-musl-x86-64"),
    LINUX_RISCV_64("linux-riscv-64"),
    LINUX_X86_32("linux-x86-32"),
    LINUX_X86_64("linux-x86-64"),
    MAC("mac", "libyjpagent.dylib"),
    WINDOWS_ARM_64("windows-arm-64", "yjpagent.dll"),
    WINDOWS_X86_32("windows-x86-32", "yjpagent.dll"),
    WINDOWS_X86_64("windows-x86-64", "yjpagent.dll");

    /**
     * Library file name within the platform directory, such as yjpagent.dll.
     */
    @NotNull private final String myFileName;
    @NotNull private final String platformName;

    /**
     * Gives the Linux constants their shared library name.
     */
    PlatformId(@NotNull String platformName) {
        this(platformName, "libyjpagent.so");
    }

    PlatformId(@NotNull String platformName, @NotNull String myFileName) {
        this.myFileName = myFileName;
        this.platformName = platformName;
    }

    /**
     * Path relative to the installation directory, for example bin/windows-x86-64/yjpagent.dll.
     */
    public @NotNull String getAgentFilePath() {
        return getPlatformDirPath() + File.separator + myFileName;
    }

    public @NotNull String getPlatformDirPath() {
        return "bin" + File.separator + platformName;
    }

    public @NotNull String getPlatformName() {
        return platformName;
    }

    public @NotNull String getFileName() {
        return myFileName;
    }

    /** The directory, under a remote host's bin, that holds this platform's library. */
    public @NotNull String getDirName() { return platformName; }

    /**
     * Same value as getDirName and getPlatformName.
     */
    public @NotNull String dirName() { return platformName; }

    /**
     * This alias and resourceName both return getAgentFilePath.
     */
    public @NotNull String getBinaryPath() { return getAgentFilePath(); }

    public @NotNull String resourceName() { return getAgentFilePath(); }
}
