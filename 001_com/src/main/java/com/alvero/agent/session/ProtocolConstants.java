/*
 * Holds shared protocol values: user-facing failure messages, integer packet type codes grouped
 * into command, result and error ranges, and string command names with their success reply.
 */
package com.alvero.agent.session;

import com.alvero.annotations.NotNull;

public final class ProtocolConstants {
    @NotNull
    public static final String incompatiblePluginMessage = "Communication with the plugin failed.\n" +
            "Possible reason: the plugin is incompatible with the current version of the profiler.\n" +
            "Re-run IDE integration wizard from the profiler Welcome screen to ensure the latest plugin is installed.";

    @NotNull
    public static final String incorrectDataMessage = "Communication failed.\n" +
            "The response contains incorrect data.";

    /**
     * Type zero marks an error packet; readPacketType turns its string payload into a
     * SnapshotException.
     */
    public static final int noneCode = 0;
    public static final int firstCommandCode = 30000;
    public static final int secondCommandCode = firstCommandCode + 1;
    /**
     * This works out to 31002, and fourthCommandCode to 31001, so those two codes sit well above
     * the 30000 and 30001 pair.
     */
    public static final int thirdCommandCode = secondCommandCode + 1001;
    public static final int fourthCommandCode = thirdCommandCode - 1;
    public static final int firstResultCode = 33000;
    public static final int secondResultCode = firstResultCode + 1;
    public static final int firstErrorCode = 34000;
    public static final int secondErrorCode = firstErrorCode + 1;

    public static final String ideProjectNameCommand = "set_ide_project_name";
    public static final String jvmVersionCommand = "set_jvm_version_number";
    public static final String okResponse = "OK";
}
