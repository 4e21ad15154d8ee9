/*
 * Command-line client that turns its arguments into one call on a profiler-agent Controller and
 * prints the outcome. main wraps the raw arguments in a CommandLine, attaches the usage text and
 * builds the Controller from the --host, --port and --reverse-proxy-path options. execute then
 * takes the first argument not starting with "--" as the command, checks any arguments after it,
 * and runs the first matching branch of an if/else chain. Results go to standard output and errors
 * to standard error; some error paths exit with status 1, while others only print usage and
 * return.
 */
package com.alvero.controller.cli;

import com.alvero.util.cmdline.CommandLine;
import com.alvero.util.StringUtil;
import com.alvero.api.controller.AllocationRecordingMode;
import com.alvero.api.controller.AllocationRecordingSettings;
import com.alvero.api.controller.Controller;
import com.alvero.api.controller.CpuProfilingSettings;
import com.alvero.api.controller.Status;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.jetbrains.annotations.NotNull;

/**
 * Holds only static members; each command constant is compared with the lowercased command
 * argument, and several pairs name the same action.
 */
public class ControllerCli {

  private static final String STATUS = "status";
  /**
   * Alias handled in the same branch as STATUS; like the other aliases, it is not listed in
   * usage().
   */
  private static final String PRINT_CURRENT_STATUS = "print-current-status";
  private static final String CAPTURE_PERFORMANCE_SNAPSHOT = "capture-performance-snapshot";
  private static final String CAPTURE_MEMORY_SNAPSHOT = "capture-memory-snapshot";
  private static final String CAPTURE_HPROF_SNAPSHOT = "capture-hprof-snapshot";
  private static final String START_SAMPLING = "start-sampling";
  private static final String START_CPU_SAMPLING = "start-cpu-sampling";
  private static final String START_ASYNC_SAMPLING_CPU = "start-async-sampling-cpu";
  private static final String START_TRACING = "start-tracing";
  private static final String START_CPU_TRACING = "start-cpu-tracing";
  private static final String START_CALL_COUNTING = "start-call-counting";
  private static final String START_CPU_CALL_COUNTING = "start-cpu-call-counting";
  /**
   * Accepted only after one of the three start-alloc-recording commands, where it switches the
   * recording mode to SAMPLED_STACKS; after any other command it makes execute print usage
   * instead.
   */
  private static final String ALLOC_SAMPLED = "alloc-sampled";  // optional "allocation sampling" parameter
  private static final String STOP_CPU_PROFILING = "stop-cpu-profiling";
  private static final String CLEAR_CPU_DATA = "clear-cpu-data";
  private static final String START_ALLOC_RECORDING_ALL = "start-alloc-recording-all";
  private static final String START_ALLOC_RECORDING_ADAPTIVE = "start-alloc-recording-adaptive";
  /**
   * Ends with '=' because the command carries "<N>,<B>" after it, so it is matched with startsWith
   * rather than equals.
   */
  private static final String START_ALLOC_RECORDING_PREFIX = "start-alloc-recording=";
  private static final String STOP_ALLOC_RECORDING = "stop-alloc-recording";
  private static final String CLEAR_ALLOC_DATA = "clear-alloc-data";
  private static final String PRINT_ALLOC_OBJECT_COUNT = "print-alloc-object-count";
  private static final String PRINT_ALLOC_OBJECT_SIZE = "print-alloc-object-size";
  private static final String START_MONITOR_PROFILING = "start-monitor-profiling";
  private static final String STOP_MONITOR_PROFILING = "stop-monitor-profiling";
  private static final String CLEAR_MONITOR_DATA = "clear-monitor-data";
  private static final String START_STACK_TELEMETRY = "start-stack-telemetry";
  private static final String ENABLE_STACK_TELEMETRY = "enable-stack-telemetry";
  private static final String STOP_STACK_TELEMETRY = "stop-stack-telemetry";
  private static final String DISABLE_STACK_TELEMETRY = "disable-stack-telemetry";
  private static final String FORCE_GC = "force-gc";
  private static final String CLEAR_CHARTS = "clear-charts";
  
  @NotNull
  private static String usage() {
    // Stored on the CommandLine in main and printed by every printUsage call; the 10001 default it
    // states must match the one in createController.
    return "java -jar yjp-controller-api-redist.jar [--host=<host>] [--port=<port>] [--reverse-proxy-path=<path>] <command>\n" + 
    "\n" + 
    "--host - IP address or name of the host where the profiler agent runs.\n" + 
    "If not specified, then IP address of the loopback interface will be used.\n" + 
    "\n" + 
    "--port - Port which the profiler agent listens. If not specified, then 10001 will be used.\n" + 
    "\n" + 
    "--reverse-proxy-path - Optional reverse HTTP proxy path.\n" + 
    "Specify it, if you access the profiler agent through the reverse HTTP proxy.\n" + 
    "\n" + 
    "<command> is one of:\n" + 
    "\n" + 
    "status\n" +
    "capture-memory-snapshot\n" +
    "capture-hprof-snapshot\n" +
    "capture-performance-snapshot\n" +
    "start-sampling\n" +
    "start-async-sampling-cpu\n" +
    "start-tracing\n" +
    "start-call-counting\n" +
    "stop-cpu-profiling\n" +
    "clear-cpu-data\n" +
    "start-alloc-recording-all [alloc-sampled] \n  // record all objects\n" + 
    "start-alloc-recording-adaptive [alloc-sampled] \n  // record all objects with size >= 4 KB, and only each 10th smaller object\n" + 
    "start-alloc-recording=<N>,<B> [alloc-sampled] \n  // record all objects with size >= <B> bytes, and only each <N>-th smaller object\n" + 
    "stop-alloc-recording\n" +
    "clear-alloc-data\n" +
    "print-alloc-object-count\n  // get total count of all objects created during object allocation recording\n" +
    "print-alloc-object-size\n  // get total size in bytes of all objects created during object allocation recording in full mode\n" +
    "start-monitor-profiling\n" +
    "stop-monitor-profiling\n" +
    "clear-monitor-data\n" +
    "start-stack-telemetry\n" +
    "stop-stack-telemetry\n" +
    "force-gc\n" +
    "clear-charts\n" +
    "\n" + 
    "Examples:\n" + 
    "java -jar yjp-controller-api-redist.jar --host=localhost --port=10001 capture-memory-snapshot\n" + 
    "java -jar yjp-controller-api-redist.jar --host=localhost start-sampling\n";
  }

  /**
   * Needs a Controller built from the same CommandLine; returns after at most one controller call.
   */
  private static void execute(@NotNull Controller controller, @NotNull CommandLine cmdLine) throws IOException {
    // Explicit checks back up the @NotNull annotations at run time.
    if (controller == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (cmdLine == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    /**
     * Index of first command option (not starting with "--")
     */
    int commandIndex = -1;
    // Options come before the command, e.g. ["--host=h", "status"] gives commandIndex 1; the scan
    // stops at the first match.
    for (int index = 0; index < cmdLine.getArgumentCount(); index++) {
      if (!cmdLine.getArgument(index).startsWith("--")) {
        commandIndex = index;
        break;
      }
    }
    // Only "--" arguments, or none, means no command; exit status 1, and the return just ends the
    // method for the compiler.
    if (commandIndex == -1) {
      System.err.println("Command must be specified");
      System.exit(1);
      return;
    }
    // Lowercasing lets "STATUS" or "Force-GC" match; the N,B digits of the prefixed form are
    // unaffected.
    String command = cmdLine.getArgument(commandIndex).toLowerCase();
    // Stays null unless alloc-sampled follows the command; the three allocation branches pass this
    // value to setMode as is.
    AllocationRecordingMode allocationRecordingMode = null;
    // Every argument after the command must be alloc-sampled following an allocation command, so
    // "status extra" or an option placed after the command prints usage and returns without
    // calling the controller and without exit status 1.
    for (int index = commandIndex + 1; index < cmdLine.getArgumentCount(); index++) {
      String arg = cmdLine.getArgument(index);
      if ((START_ALLOC_RECORDING_ALL.equals(command) || START_ALLOC_RECORDING_ADAPTIVE.equals(command) ||
          command.startsWith(START_ALLOC_RECORDING_PREFIX)) && ALLOC_SAMPLED.equals(arg)) {
        allocationRecordingMode = AllocationRecordingMode.SAMPLED_STACKS;
      } else {
        cmdLine.printUsage(System.err);
        return;
      }
    }
    // First matching branch wins; each calls the controller once and prints a confirmation or
    // value.
    if (CAPTURE_MEMORY_SNAPSHOT.equals(command)) {
      // The returned string is printed unchanged.
      String snapshot = controller.captureMemorySnapshot();
      System.out.println("Snapshot captured: " + snapshot);
    } else if (CAPTURE_HPROF_SNAPSHOT.equals(command)) {
      String snapshot = controller.captureHprofSnapshot();
      System.out.println("Snapshot captured: " + snapshot);
    } else if (CAPTURE_PERFORMANCE_SNAPSHOT.equals(command)) {
      String snapshot = controller.capturePerformanceSnapshot();
      System.out.println("Snapshot captured: " + snapshot);
    } else if (START_SAMPLING.equals(command) || START_CPU_SAMPLING.equals(command)) {
      controller.startSampling(new CpuProfilingSettings());
      System.out.println("CPU sampling started");
    } else if (START_ASYNC_SAMPLING_CPU.equals(command)) {
      controller.startAsyncSamplingCpu(new CpuProfilingSettings());
      System.out.println("CPU sampling started (asynchronous, cpu)");
    } else if (START_TRACING.equals(command) || START_CPU_TRACING.equals(command)) {
      controller.startTracing(new CpuProfilingSettings());
      System.out.println("CPU tracing started");
    } else if (START_CALL_COUNTING.equals(command) || START_CPU_CALL_COUNTING.equals(command)) {
      controller.startCallCounting();
      System.out.println("Call counting started");
    } else if (STOP_CPU_PROFILING.equals(command)) {
      controller.stopCpuProfiling();
      System.out.println("CPU profiling stopped");
    } else if (CLEAR_CPU_DATA.equals(command)) {
      controller.clearCpuData();
      System.out.println("CPU profiling data cleared");
    } else if (START_ALLOC_RECORDING_ALL.equals(command)) {
      // sizeLimit 1 and recordEach 1 give the "record all objects" behaviour described in usage().
      controller.startAllocationRecording(
            new AllocationRecordingSettings().setMode(allocationRecordingMode)
            .setSizeLimit(1).setRecordEach(1));
      System.out.println("Allocation recording started (record all)");
    } else if (START_ALLOC_RECORDING_ADAPTIVE.equals(command)) {
      // Matches the usage text: objects of 4096 bytes or more always, smaller ones every 10th.
      controller.startAllocationRecording(
            new AllocationRecordingSettings().setMode(allocationRecordingMode)
            .setSizeLimit(4096).setRecordEach(10));
      System.out.println("Allocation recording started (recordEach=10, sizeLimit=4096)");
    } else if (command.startsWith(START_ALLOC_RECORDING_PREFIX)) {
      // For "start-alloc-recording=5,1024" this leaves "5,1024", split into ["5", "1024"], so
      // recordEach is 5 and sizeLimit 1024.
      String substring = StringUtil.removePrefix(command, START_ALLOC_RECORDING_PREFIX);
      String[] tokens = substring.split(",");
      // Exactly two tokens are required, N first and B second; "5" or "5,1,2" gives null, and
      // since split drops trailing empty strings, "5," also has one token and fails.
      Integer recordEach = tokens.length == 2 ? StringUtil.parseIntegerOrNull(tokens[0]) : null;
      Integer sizeLimit = tokens.length == 2 ? StringUtil.parseIntegerOrNull(tokens[1]) : null;
      // Unlike the trailing-argument check, bad N,B values end with exit status 1.
      if (recordEach == null || sizeLimit == null) {
        System.err.println("Error: invalid parameters of " + START_ALLOC_RECORDING_PREFIX);
        cmdLine.printUsage(System.err);
        System.exit(1);
        return;
      }
      controller.startAllocationRecording(
            new AllocationRecordingSettings().setMode(allocationRecordingMode)
            .setSizeLimit(sizeLimit).setRecordEach(recordEach));
      System.out.println("Allocation recording started (recordEach=" + recordEach + ", sizeLimit=" + sizeLimit + ")");
    } else if (STOP_ALLOC_RECORDING.equals(command)) {
      controller.stopAllocationRecording();
      System.out.println("Allocation recording stopped");
    } else if (CLEAR_ALLOC_DATA.equals(command)) {
      controller.clearAllocationData();
      System.out.println("Allocation data cleared");
    } else if (PRINT_ALLOC_OBJECT_COUNT.equals(command)) {
      // Each print command fetches the totals afresh and prints only the bare number, so it can be
      // read by scripts.
      System.out.println(controller.getTotalCreatedObjects().getCount());
    } else if (PRINT_ALLOC_OBJECT_SIZE.equals(command)) {
      System.out.println(controller.getTotalCreatedObjects().getSize());
    } else if (START_MONITOR_PROFILING.equals(command)) {
      controller.startMonitorProfiling();
      System.out.println("Monitor profiling started");
    } else if (STOP_MONITOR_PROFILING.equals(command)) {
      controller.stopMonitorProfiling();
      System.out.println("Monitor profiling stopped");
    } else if (CLEAR_MONITOR_DATA.equals(command)) {
      controller.clearMonitorData();
      System.out.println("Monitor data cleared");
    } else if (FORCE_GC.equals(command)) {
      controller.forceGc();
      System.out.println("GC forced");
    } else if (START_STACK_TELEMETRY.equals(command) || ENABLE_STACK_TELEMETRY.equals(command)) {
      controller.startStackTelemetry();
      System.out.println("Stack telemetry started");
    } else if (STOP_STACK_TELEMETRY.equals(command) || DISABLE_STACK_TELEMETRY.equals(command)) {
      controller.stopStackTelemetry();
      System.out.println("Stack telemetry stopped");
    } else if (CLEAR_CHARTS.equals(command)) {
      controller.clearCharts();
      System.out.println("Telemetry charts cleared");
    } else if (STATUS.equals(command) || PRINT_CURRENT_STATUS.equals(command)) {
      // Host and port come from the controller's address, i.e. the values createController
      // resolved, not the agent's reply.
      InetSocketAddress address = controller.getAddress();
      System.out.println("Host: " + address.getHostString());
      System.out.println("Agent port: " + address.getPort());
      Status status = controller.getStatus();
      System.out.println("PID: " + status.getPid());
      System.out.println("Session name: " + status.getSessionName());
      System.out.println();
      if (status.isAllocationRecording()) {
        System.out.println("Allocation recording: on");
      } else {
        System.out.println("Allocation recording: off");
      }
      
      // CPU modes are tested in the order tracing, sampling, async sampling, call counting, and
      // only the first that is true is reported.
      if (status.isTracing()) {
        System.out.println("CPU profiling: on (tracing)");
      } else if (status.isSampling()) {
        System.out.println("CPU profiling: on (sampling)");
      } else if (status.isAsyncSamplingCpu()) {
        System.out.println("CPU profiling: on (async. sampling)");
      } else if (status.isCallCounting()) {
        System.out.println("CPU profiling: on (call counting)");
      } else {
        System.out.println("CPU profiling: off");
      }
      
      if (status.isMonitorProfiling()) {
        System.out.println("Monitor profiling: on");
      } else {
        System.out.println("Monitor profiling: off");
      }
      
      if (status.isStackTelemetry()) {
        System.out.println("Stack telemetry: on");
      } else {
        System.out.println("Stack telemetry: off");
      }
      
      if (status.isExceptionProfiling()) {
        System.out.println("Exception profiling: on");
      } else {
        System.out.println("Exception profiling: off");
      }
      System.out.println("Deadlock detected: " + status.isDeadlockDetected());
    } else {
      // Any other word, including a mistyped alias, prints usage and exits with status 1.
      System.err.println("Unknown command \"" + command + "\"");
      cmdLine.printUsage(System.err);
      System.exit(1);
    }
  }
  
  @NotNull
  private static Controller createController(@NotNull CommandLine cmdLine) {
    if (cmdLine == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Without --host the loopback address is used as a numeric string, so the agent is looked for
    // on this machine.
    String host = cmdLine.getOptionValue("--host", InetAddress.getLoopbackAddress().getHostAddress());
    // Option errors raised as CommandLine.OptionException surface in main, which catches them
    // around this method.
    int port = cmdLine.getIntOptionValue("--port", 10001);
    // May be null when the option is absent; it is handed to the builder unchanged.
    String reverseProxyPath = cmdLine.getNullableOptionValue("--reverse-proxy-path");
    Controller controller = Controller.newBuilder().host(host).port(port).reverseProxyPath(reverseProxyPath).build();
    // Guards the @NotNull return contract at run time.
    if (controller == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return controller;
  }

  /**
   * Flow is CommandLine, then usage, then controller, then execute; usage must be set before any
   * printUsage call in execute.
   */
  public static void main(String[] args) throws IOException {
    CommandLine cmdLine = new CommandLine(args);
    cmdLine.setUsage(usage());
    // No arguments at all prints usage and returns with normal exit status.
    if (cmdLine.isEmpty()) {
      cmdLine.printUsage(System.err);
      return;
    }
    Controller controller;
    try {
      // Only option errors are caught here; an IOException from execute leaves main.
      controller = createController(cmdLine);
    } catch (CommandLine.OptionException e) {
      System.err.println(e.getMessage());
      System.exit(1);
      return;
    }
    execute(controller, cmdLine);
  }
  
}
