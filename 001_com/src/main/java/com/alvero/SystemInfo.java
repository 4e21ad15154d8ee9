package com.alvero;

import com.alvero.annotations.NotNull;
import com.alvero.support.Platform;
import com.alvero.support.SystemProperties;

import java.io.File;

/**
 * The machine the UI runs on: operating system and the user's home directory, read once.
 */
public final class SystemInfo {
    @NotNull
    public static final String OS_NAME = SystemProperties.OS_NAME.valueOr("");

    public static final boolean IS_WINDOWS = Platform.IS_WINDOWS;
    public static final boolean IS_LINUX = Platform.IS_LINUX;
    public static final boolean isWindows = IS_WINDOWS;
    public static final boolean isMac = Platform.IS_MAC;

    @NotNull
    public static final File userHome = new File(SystemProperties.USER_HOME.value());

    private SystemInfo() {
    }
}
