/*
 * Holds string keys for process and environment properties, such as command line, operating
 * system, start time, process id and working directory. They are shared as compile-time constants
 * inside this package.
 */
package com.alvero.snapshot;

interface ProfilerProperties {
    String INPUT_ARGUMENTS = "yjp.input.arguments";
    String BOOT_CLASS_PATH = "yjp.boot.class.path";
    String CLR_VERSION = "yjp.clr.version";
    String DOTNET_CORE = "ynp.is.dotnet.core";
    String COMMAND_LINE = "yjp.command.line";
    String OS_NAME = "os.name.yjp";
    String OS_VERSION = "os.version.yjp";
    String VM_START_TIME = "yjp.vm.starttime";
    String PID = "yk.pid";
    String LOG_FILE_PATH = "yk.logFilePath";
    String ENV = "yk.env";
    String WORKING_DIRECTORY = "yk.workingDirectory";
    String COLLECTOR_NAME_PREFIX = "collector.name.";
    String PROCESSOR_COUNT = "tele.processor_count";
}
