/*
 * Holds string constants: command names in the first block, then key and value strings in smaller
 * groups split by blank lines. Each value is the constant's name in lower camel case, for example
 * START_JFR is "startJfr", with any _ALT or _SETTING suffix left out of the value. Several
 * constants share one string, so code that compares received strings cannot tell them apart. As
 * public static final fields set from literals, they are compile-time constants that get inlined
 * into the classes using them, so a changed value reaches those classes only when they are
 * recompiled.
 */
package com.alvero.agent.session;

public class ProtocolNames {

  /**
   * Command names, kept in alphabetical order of their values. Allocation, CPU, exception, JFR,
   * monitor, telemetry and thread profiling each have a start, a stop and a reset name. Five
   * further start names, for async sampling cpu and periodic, call counting, sampling and tracing,
   * have no matching stop or reset name.
   */
  public static final String ADVANCE_GENERATION = "advanceGeneration";
  public static final String CAPTURE_HPROF_SNAPSHOT = "captureHprofSnapshot";
  public static final String CAPTURE_JFR_SNAPSHOT = "captureJfrSnapshot";
  public static final String CAPTURE_MEMORY_SNAPSHOT = "captureMemorySnapshot";
  public static final String CAPTURE_PERFORMANCE_SNAPSHOT = "capturePerformanceSnapshot";
  public static final String CAPTURE_SNAPSHOT = "captureSnapshot";
  public static final String CLEAR_EVENT_TABLES = "clearEventTables";
  public static final String FORCE_GC = "forceGc";
  public static final String GET_JFR_CONFIGS = "getJfrConfigs";
  public static final String GET_JVM_TELEMETRY = "getJvmTelemetry";
  public static final String GET_PROBE_ACTIVITY_MODES = "getProbeActivityModes";
  public static final String GET_STATUS = "getStatus";
  public static final String GET_TOTAL_CREATED_OBJECTS = "getTotalCreatedObjects";
  public static final String GET_TRIGGERS = "getTriggers";
  public static final String RESET_ALLOCATION_PROFILING = "resetAllocationProfiling";
  public static final String RESET_CPU_PROFILING = "resetCpuProfiling";
  public static final String RESET_EXCEPTION_PROFILING = "resetExceptionProfiling";
  public static final String RESET_JFR = "resetJfr";
  public static final String RESET_MONITOR_PROFILING = "resetMonitorProfiling";
  public static final String RESET_TELEMETRY = "resetTelemetry";
  public static final String RESET_THREAD_PROFILING = "resetThreadProfiling";
  public static final String SET_PROBE_ACTIVITY_MODES = "setProbeActivityModes";
  public static final String SET_TRIGGERS = "setTriggers";
  public static final String START_ALLOCATION_PROFILING = "startAllocationProfiling";
  public static final String START_ASYNC_SAMPLING_CPU = "startAsyncSamplingCpu";
  public static final String START_ASYNC_SAMPLING_PERIODIC = "startAsyncSamplingPeriodic";
  public static final String START_CALL_COUNTING = "startCallCounting";
  public static final String START_CPU_PROFILING = "startCpuProfiling";
  public static final String START_EXCEPTION_PROFILING = "startExceptionProfiling";
  public static final String START_JFR = "startJfr";
  public static final String START_MONITOR_PROFILING = "startMonitorProfiling";
  public static final String START_SAMPLING = "startSampling";
  public static final String START_TELEMETRY = "startTelemetry";
  public static final String START_THREAD_PROFILING = "startThreadProfiling";
  public static final String START_TRACING = "startTracing";
  public static final String STOP_ALLOCATION_PROFILING = "stopAllocationProfiling";
  public static final String STOP_CPU_PROFILING = "stopCpuProfiling";
  public static final String STOP_EXCEPTION_PROFILING = "stopExceptionProfiling";
  public static final String STOP_JFR = "stopJfr";
  public static final String STOP_MONITOR_PROFILING = "stopMonitorProfiling";
  public static final String STOP_TELEMETRY = "stopTelemetry";
  public static final String STOP_THREAD_PROFILING = "stopThreadProfiling";

  /**
   * From here on the strings are keys and values rather than commands. The blank-line groups are
   * the only grouping the code gives, and nothing here ties a key to a command.
   */
  public static final String HEAP_SAMPLING_INTERVAL = "heapSamplingInterval";
  public static final String INTERVAL = "interval";
  public static final String MODE = "mode";
  public static final String RECORD_EACH = "recordEach";
  public static final String SIZE_LIMIT = "sizeLimit";

  /**
   * Same string as MODE, and MODE_SETTING further down repeats it again; changing one of the three
   * splits values that now match.
   */
  public static final String MODE_ALT = "mode";
  public static final String SAMPLING_OPTIONS = "samplingOptions";
  public static final String SETTINGS = "settings";
  public static final String TRACING_OPTIONS = "tracingOptions";

  public static final String TABLES = "tables";

  public static final String DESCRIPTION = "description";
  public static final String CONFIG_NAME = "configName";

  /**
   * Same string as DESCRIPTION.
   */
  public static final String DESCRIPTION_ALT = "description";
  public static final String LABEL = "label";
  public static final String MAX_SIZE = "maxSize";
  public static final String NAME = "name";
  public static final String TOTAL_HEAP_SIZE = "totalHeapSize";

  public static final String ASYNC = "async";
  public static final String CPU_THRESHOLD_NS = "cpuThresholdNs";
  public static final String INTERVAL_NS = "intervalNs";
  public static final String TIME = "time";

  public static final String PATH = "path";
  public static final String TYPE = "type";

  public static final String NAME_FORMAT = "nameFormat";

  public static final String ANNOTATION = "annotation";

  /**
   * Largest key group. Values such as "cpuProfiling" also appear inside the command names, as in
   * "startCpuProfiling".
   */
  public static final String AGENT_VERSION = "agentVersion";
  public static final String ALLOCATION_PROFILING = "allocationProfiling";
  public static final String ALLOCATION_PROFILING_OPTIONS = "allocationProfilingOptions";
  public static final String ALLOCATION_PROFILING_SETTINGS = "allocationProfilingSettings";
  public static final String APP_NAME = "appName";
  public static final String ASYNC_SAMPLING_CPU = "asyncSamplingCpu";
  public static final String ASYNC_SAMPLING_PERIODIC = "asyncSamplingPeriodic";
  public static final String CALL_COUNTING = "callCounting";
  public static final String CPU_PROFILING = "cpuProfiling";
  public static final String CPU_PROFILING_OPTIONS = "cpuProfilingOptions";
  public static final String EXCEPTION_PROFILING = "exceptionProfiling";
  public static final String JFR = "jfr";
  public static final String JFR_OPTIONS = "jfrOptions";
  public static final String JFR_SETTINGS = "jfrSettings";
  public static final String MONITOR_PROFILING = "monitorProfiling";
  public static final String PID = "pid";
  public static final String SAMPLING = "sampling";
  public static final String TELEMETRY = "telemetry";
  public static final String THREAD_PROFILING = "threadProfiling";
  public static final String THREAD_PROFILING_OPTIONS = "threadProfilingOptions";
  public static final String TRACING = "tracing";

  public static final String MODE_SETTING = "mode";
  public static final String COUNT = "count";
  public static final String SIZE = "size";

  public static final String ADAPTIVE = "adaptive";
  public static final String ADAPTIVE_METHOD_COUNT_THRESHOLD = "adaptiveMethodCountThreshold";
  public static final String ADAPTIVE_METHOD_TIME_THRESHOLD_NS = "adaptiveMethodTimeThresholdNs";
  public static final String WITH_LINE_NUMBERS = "withLineNumbers";

  /**
   * Same string as TIME.
   */
  public static final String TIME_ALT = "time";
  public static final String TRIGGERS = "triggers";

  public static final String APPEND = "append";
  public static final String BCI = "bci";
  public static final String EXACT_STACKS = "exactStacks";
  public static final String HEAP_SAMPLING = "heapSampling";

  public static final String COUNTING = "counting";
  public static final String SAMPLED_STACKS = "sampledStacks";

  /**
   * These repeat the values of CALL_COUNTING, SAMPLING and TRACING from the larger key group.
   */
  public static final String CALL_COUNTING_ALT = "callCounting";
  public static final String SAMPLING_ALT = "sampling";
  public static final String TRACING_ALT = "tracing";

  /**
   * Lower-case single words, unlike the camel-case keys.
   */
  public static final String AUTO = "auto";
  public static final String OFF = "off";
  public static final String ON = "on";

  /**
   * JFR_ALT equals JFR. The four values match the middle parts of the four typed capture commands,
   * for example "hprof" and CAPTURE_HPROF_SNAPSHOT, which is "captureHprofSnapshot".
   */
  public static final String HPROF = "hprof";
  public static final String JFR_ALT = "jfr";
  public static final String MEMORY = "memory";
  public static final String PERFORMANCE = "performance";

  public static final String FULL = "full";
  public static final String STATES = "states";

  public static final String CPU = "cpu";
  public static final String WALL = "wall";

}
