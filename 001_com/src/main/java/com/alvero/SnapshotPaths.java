package com.alvero;

import com.alvero.annotations.NotNull;

import java.io.File;

public final class SnapshotPaths {
    @NotNull public static final String AGENT_PREFIX = "YJPAgent-";
    /**
     * Depends on ProfilerConfig.homeDir, so ProfilerConfig is initialized first.
     */
    @NotNull public static final File YJP_DIR = new File(ProfilerConfig.homeDir, ".yjp");
    /**
     * Where -accept-eula and -license-key write: the same directory the EULA gate and the license
     * holder read their marker and key file from.
     */
    @NotNull public static final File SETTINGS_DIR = YJP_DIR;
    @NotNull public static final File SNAPSHOT_DIR_FILE = new File(SnapshotPaths.YJP_DIR, "snapshotdir.txt");
}
