/*
 * Lists property keys for runtime facts such as arguments, OS name, process id and memory pools.
 * Interface fields are implicitly public, static and final, so these are shared constants.
 */
package com.alvero.metrics;

public interface RuntimeKeys {
    String inputArgumentsKey = "yjp.input.arguments";

    String bootClassPathKey = "yjp.boot.class.path";

    String clrVersionKey = "yjp.clr.version";

    String isDotnetCoreKey = "ynp.is.dotnet.core";

    String commandLineKey = "yjp.command.line";

    String osNameKey = "os.name.yjp";

    String osVersionKey = "os.version.yjp";

    String vmStartTimeKey = "yjp.vm.starttime";

    String pidKey = "yk.pid";

    String logFilePathKey = "yk.logFilePath";

    String envKey = "yk.env";

    String workingDirectoryKey = "yk.workingDirectory";

    /**
     * Keys ending in a dot, here and below, are prefixes completed by appending a suffix;
     * memPoolCountKey is a whole key.
     */
    String collectorNamePrefixKey = "collector.name.";

    String memPoolNamePrefixKey = "mem.pool.name.";

    String memPoolTypePrefixKey = "mem.pool.type.";

    String memPoolCountKey = "mem.pool.count";

    String telecMemPoolInitPrefixKey = "telec.mem.pool.init.";

    String telecMemPoolMaxPrefixKey = "telec.mem.pool.max.";

    String processorCountKey = "tele.processor_count";
}
