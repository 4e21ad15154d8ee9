/*
 * Stand-in of the profiler agent (a host program that is not part of this project): the agent's state in the profiled
 * JVM - the profiling modes that GetStatus reports, the triggers and probe modes that were set, the snapshots it
 * captured - and what acts on this JVM: a flight recording whose events follow the modes (CPU samples, allocation
 * samples, monitor and exception events), captured as a JFR file; heap dumps (HPROF); GC; the JVM's own figures.
 * AgentServer's WebSocket requests and the JSON API of the controllers (v1, v2) both act on it.
 */
package com.alvero.agentstub;

import com.alvero.api.ProbeActivityMode;
import com.alvero.protocol.generated.AllocationProfilingMode;
import com.alvero.protocol.generated.AllocationProfilingOptions;
import com.alvero.protocol.generated.CpuProfilingMode;
import com.alvero.protocol.generated.CpuProfilingOptions;
import com.alvero.protocol.generated.ExceptionProfilingMode;
import com.alvero.protocol.generated.GetAgentInfoResponse;
import com.alvero.protocol.generated.JfrMode;
import com.alvero.protocol.generated.MonitorProfilingMode;
import com.alvero.protocol.generated.ProfilingModeTableProto;
import com.alvero.protocol.generated.RequestEnvelope;
import com.alvero.protocol.generated.SnapshotFormat;
import com.alvero.protocol.generated.TelemetryMode;
import com.alvero.protocol.generated.ThreadProfilingMode;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.management.HotSpotDiagnosticMXBean;
import com.sun.management.OperatingSystemMXBean;

import jdk.jfr.Configuration;
import jdk.jfr.Recording;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class AgentState {
  private final Map<String, String> options = new HashMap<>();
  private final String guid = UUID.randomUUID().toString();
  private final String appName;
  private final File snapshotDir;
  private final ProfilingModeTableProto.Builder modes = ProfilingModeTableProto.newBuilder();
  private final Map<String, ProbeActivityMode> probes = new TreeMap<>();
  private final List<File> snapshots = new ArrayList<>();
  private String triggers = "";
  private volatile String progress;
  private Recording recording;
  final Telemetry telemetry = new Telemetry();
  final Profiler profiler = new Profiler(telemetry.modCount);

  AgentState(String optionText) {
    for (String option : optionText.split(",")) {
      int eq = option.indexOf('=');
      if (!option.isEmpty()) options.put(eq < 0 ? option : option.substring(0, eq), eq < 0 ? "" : option.substring(eq + 1));
    }
    // as the program names a JVM (attach/ProcessInfo): a jar by its file name without ".jar", a main class by its simple name
    String command = new File(System.getProperty("sun.java.command", "").trim().split(" ")[0]).getName();
    appName = option("app_name", command.isEmpty() ? "java"
        : command.endsWith(".jar") ? command.substring(0, command.length() - 4) : command.substring(command.lastIndexOf('.') + 1));
    snapshotDir = new File(option("dir", new File(System.getProperty("user.home"), "snapshots").getPath()));
    modes.setCpuMode(switch (option("cpu", "off")) {
      case "sampling" -> CpuProfilingMode.CPU_MODE_SAMPLING;
      case "async_sampling_cpu" -> CpuProfilingMode.CPU_MODE_ASYNC_SAMPLING_CPU;
      case "tracing" -> CpuProfilingMode.CPU_MODE_TRACING;
      case "call_counting" -> CpuProfilingMode.CPU_MODE_CALL_COUNTING;
      default -> CpuProfilingMode.CPU_MODE_OFF;
    });
    modes.setAllocMode(allocationMode(option("alloc", "off")));
    modes.setMonitorMode(option("monitors", "off").equals("on") ? MonitorProfilingMode.MONITOR_MODE_ON : MonitorProfilingMode.MONITOR_MODE_OFF);
    modes.setExceptionMode(option("exceptions", "off").equals("on") ? ExceptionProfilingMode.EXCEPTION_MODE_ON : ExceptionProfilingMode.EXCEPTION_MODE_OFF);
    modes.setTelemetryMode(option("telemetry", "on").equals("off") ? TelemetryMode.TELEMETRY_MODE_OFF : TelemetryMode.TELEMETRY_MODE_ON);
    restartRecording();
    ScheduledExecutorService sampler = Executors.newSingleThreadScheduledExecutor(task -> {
      Thread thread = new Thread(task, "profiler agent telemetry");
      thread.setDaemon(true);
      return thread;
    });
    sampler.scheduleAtFixedRate(() -> {
      if (getModes().getTelemetryMode() != TelemetryMode.TELEMETRY_MODE_OFF) telemetry.sample();
    }, 0, 1, TimeUnit.SECONDS);
  }

  String option(String name, String defaultValue) {
    return options.getOrDefault(name, defaultValue);
  }

  String getAppName() {
    return appName;
  }

  static AllocationProfilingMode allocationMode(String name) {
    return switch (name) {
      case "exactStacks", "bci", "exact_stacks" -> AllocationProfilingMode.ALLOC_MODE_BCI;
      case "sampledStacks", "sampled_stacks" -> AllocationProfilingMode.ALLOC_MODE_SAMPLED_STACKS;
      case "heapSampling", "heap_sampling" -> AllocationProfilingMode.ALLOC_MODE_HEAP_SAMPLING;
      case "counting", "object_counting" -> AllocationProfilingMode.ALLOC_MODE_OBJECT_COUNTING;
      default -> AllocationProfilingMode.ALLOC_MODE_OFF;
    };
  }

  synchronized ProfilingModeTableProto getModes() {
    return modes.build();
  }

  GetAgentInfoResponse getAgentInfo() {
    ProcessHandle.Info process = ProcessHandle.current().info();
    GetAgentInfoResponse.Builder info = GetAgentInfoResponse.newBuilder()
        .setAgentFullName("AlveRo Java Profiler agent (stand-in), Java " + System.getProperty("java.version"))
        .setGuid(guid)
        .setAppName(appName)
        .setSnapshotNameFormat(option("snapshot_name_format", "{sessionname}-{date}"))
        .setHostId(hostId())
        .setSnapshotDir(snapshotDir.getAbsolutePath())
        .setPid((int) ProcessHandle.current().pid())
        .setUser(System.getProperty("user.name", ""))
        .setPlatform(System.getProperty("os.name").toLowerCase().replace(' ', '-') + "-"
            + System.getProperty("os.arch").replace("amd64", "x86-64").replace("aarch64", "arm-64"))
        .setSessionSearchId(option("session_search_id", ""))
        .setHost(hostName());
    process.command().ifPresent(info::addCommandLine);
    process.arguments().ifPresent(arguments -> info.addAllCommandLine(List.of(arguments)));
    return info.build();
  }

  /** As the native library's getHostId: /etc/machine-id, else the host name. */
  private static String hostId() {
    try {
      String id = Files.readString(Path.of("/etc/machine-id"), StandardCharsets.UTF_8).trim();
      if (!id.isEmpty()) return id;
    } catch (Exception ignored) {
      // no machine id
    }
    return hostName();
  }

  private static String hostName() {
    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (Exception e) {
      return InetAddress.getLoopbackAddress().getHostName();
    }
  }

  long getProcessCpuTimeNs() {
    return ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getProcessCpuTime();
  }

  String getProgress() {
    return progress;
  }

  synchronized String getTriggers() {
    return triggers;
  }

  synchronized void setTriggers(String description, boolean append) {
    triggers = append && !triggers.isEmpty() ? triggers + "\n" + description : description;
  }

  /** The activity modes that were set for probes (by class name). */
  synchronized Map<String, ProbeActivityMode> getProbes() {
    return new TreeMap<>(probes);
  }

  synchronized void setProbes(Map<String, ProbeActivityMode> modes) {
    probes.putAll(modes);
  }

  synchronized List<File> getSnapshots() {
    return new ArrayList<>(snapshots);
  }

  synchronized void setCpuMode(CpuProfilingMode mode, CpuProfilingOptions cpuOptions) {
    modes.setCpuMode(mode);
    if (cpuOptions != null) modes.setCpuOptions(cpuOptions);
    applySettings();
  }

  synchronized void setAllocationMode(AllocationProfilingMode mode, AllocationProfilingOptions allocOptions) {
    modes.setAllocMode(mode);
    if (allocOptions != null) modes.setAllocOptions(allocOptions);
    applySettings();
  }

  synchronized void setMonitorMode(MonitorProfilingMode mode) {
    modes.setMonitorMode(mode);
    applySettings();
  }

  synchronized void setExceptionMode(ExceptionProfilingMode mode) {
    modes.setExceptionMode(mode);
    applySettings();
  }

  synchronized void setThreadMode(ThreadProfilingMode mode) {
    modes.setThreadMode(mode);
    applySettings();
  }

  synchronized void setTelemetryMode(TelemetryMode mode) {
    modes.setTelemetryMode(mode);
  }

  synchronized void setJfrMode(JfrMode mode) {
    modes.setJfrMode(mode);
  }

  /** The recorded events are dropped (the Reset and clear requests): a new recording takes over. */
  synchronized void restartRecording() {
    Recording old = recording;
    try {
      recording = new Recording(Configuration.getConfiguration("default"));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    recording.setName("profiler agent");
    recording.setToDisk(true);
    // a JVM may run for long: the oldest events go first
    recording.setMaxSize(64L << 20);
    applySettings();
    recording.start();
    if (old != null) old.close();
  }

  /** The recording's events follow the modes. */
  private void applySettings() {
    profiler.setModes(modes.build());
    if (recording == null) return;
    Map<String, String> settings = new HashMap<>(recording.getSettings());
    boolean monitors = modes.getMonitorMode() != MonitorProfilingMode.MONITOR_MODE_OFF;
    settings.put("jdk.ExecutionSample#enabled", String.valueOf(modes.getCpuMode() != CpuProfilingMode.CPU_MODE_OFF));
    settings.put("jdk.ExecutionSample#period", "10 ms");
    settings.put("jdk.ObjectAllocationSample#enabled", String.valueOf(modes.getAllocMode() != AllocationProfilingMode.ALLOC_MODE_OFF));
    settings.put("jdk.JavaMonitorEnter#enabled", String.valueOf(monitors));
    settings.put("jdk.JavaMonitorWait#enabled", String.valueOf(monitors));
    settings.put("jdk.JavaExceptionThrow#enabled", String.valueOf(modes.getExceptionMode() != ExceptionProfilingMode.EXCEPTION_MODE_OFF));
    settings.put("jdk.ThreadPark#enabled", String.valueOf(modes.getThreadMode() != ThreadProfilingMode.THREAD_MODE_OFF));
    recording.setSettings(settings);
  }

  /**
   * A snapshot of this JVM in the folder asked for (else the agent's), named by the name format: the flight recording
   * (performance, JFR) or a heap dump (memory, HPROF). Gives its path.
   */
  String capture(SnapshotFormat format, String folder, String nameFormat) throws Exception {
    boolean heap = format == SnapshotFormat.SNAPSHOT_FORMAT_MEMORY || format == SnapshotFormat.SNAPSHOT_FORMAT_HPROF;
    File dir = folder == null || folder.isEmpty() ? snapshotDir : new File(folder);
    Files.createDirectories(dir.toPath());
    LocalDateTime now = LocalDateTime.now();
    String name = (nameFormat == null || nameFormat.isEmpty() ? option("snapshot_name_format", "{sessionname}-{date}") : nameFormat)
        .replace("{sessionname}", appName)
        .replace("{date}", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")))
        .replace("{datetime}", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm")))
        .replace("{pid}", String.valueOf(ProcessHandle.current().pid()));
    String extension = heap ? ".hprof" : ".jfr";
    File file = new File(dir, name + extension);
    for (int i = 1; file.exists(); i++) file = new File(dir, name + "-" + i + extension);
    progress = heap ? "Capturing memory snapshot..." : "Capturing performance snapshot...";
    try {
      if (heap) {
        ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(file.getAbsolutePath(), true);
      } else {
        synchronized (this) {
          recording.dump(file.toPath());
        }
      }
    } finally {
      progress = null;
    }
    synchronized (this) {
      snapshots.add(file);
    }
    return file.getAbsolutePath();
  }

  /** The JSON API of the controllers: v1 (ControllerCli's Controller) and v2 (the controller API). */
  JsonElement api(String version, String method, JsonElement parameter) throws Exception {
    boolean v1 = version.equals("v1");
    if (!v1 && !version.equals("v2")) throw new UnsupportedOperationException("no such API version: " + version);
    JsonObject param = parameter.isJsonObject() ? parameter.getAsJsonObject() : new JsonObject();
    JsonObject result = new JsonObject();
    switch (method) {
      case "getStatus" -> {
        ProfilingModeTableProto m = getModes();
        result.addProperty("pid", ProcessHandle.current().pid());
        result.addProperty(v1 ? "sessionName" : "appName", appName);
        result.addProperty(v1 ? "allocationRecording" : "allocationProfiling", m.getAllocMode() != AllocationProfilingMode.ALLOC_MODE_OFF);
        result.addProperty("cpuProfiling", m.getCpuMode() != CpuProfilingMode.CPU_MODE_OFF);
        result.addProperty("sampling", m.getCpuMode() == CpuProfilingMode.CPU_MODE_SAMPLING);
        result.addProperty("asyncSamplingCpu", m.getCpuMode() == CpuProfilingMode.CPU_MODE_ASYNC_SAMPLING_CPU);
        result.addProperty("tracing", m.getCpuMode() == CpuProfilingMode.CPU_MODE_TRACING);
        result.addProperty("callCounting", m.getCpuMode() == CpuProfilingMode.CPU_MODE_CALL_COUNTING);
        result.addProperty("monitorProfiling", m.getMonitorMode() != MonitorProfilingMode.MONITOR_MODE_OFF);
        result.addProperty(v1 ? "stackTelemetry" : "threadProfiling", m.getThreadMode() != ThreadProfilingMode.THREAD_MODE_OFF);
        result.addProperty("exceptionProfiling", m.getExceptionMode() != ExceptionProfilingMode.EXCEPTION_MODE_OFF);
        result.addProperty("telemetry", m.getTelemetryMode() != TelemetryMode.TELEMETRY_MODE_OFF);
        long[] deadlocked = ManagementFactory.getThreadMXBean().findDeadlockedThreads();
        result.addProperty("deadlockDetected", deadlocked != null && deadlocked.length > 0);
      }
      case "capturePerformanceSnapshot" -> result.addProperty("path", capture(SnapshotFormat.SNAPSHOT_FORMAT_PERFORMANCE, null, null));
      case "captureMemorySnapshot" -> result.addProperty("path", capture(SnapshotFormat.SNAPSHOT_FORMAT_MEMORY, null, null));
      case "captureHprofSnapshot" -> result.addProperty("path", capture(SnapshotFormat.SNAPSHOT_FORMAT_HPROF, null, null));
      case "startSampling" -> setCpuMode(CpuProfilingMode.CPU_MODE_SAMPLING, null);
      case "startAsyncSamplingCpu" -> setCpuMode(CpuProfilingMode.CPU_MODE_ASYNC_SAMPLING_CPU, null);
      case "startAsyncSamplingPeriodic" -> setCpuMode(CpuProfilingMode.CPU_MODE_ASYNC_SAMPLING_PERIODIC, null);
      case "startTracing" -> setCpuMode(CpuProfilingMode.CPU_MODE_TRACING, null);
      case "startCallCounting" -> setCpuMode(CpuProfilingMode.CPU_MODE_CALL_COUNTING, null);
      case "stopCpuProfiling" -> setCpuMode(CpuProfilingMode.CPU_MODE_OFF, null);
      case "startAllocationRecording", "startAllocationProfiling" -> {
        AllocationProfilingOptions.Builder alloc = AllocationProfilingOptions.newBuilder();
        if (param.has("recordEach")) alloc.setRecordEach(param.get("recordEach").getAsInt());
        if (param.has("sizeLimit")) alloc.setSizeLimitBytes(param.get("sizeLimit").getAsInt());
        if (param.has("heapSamplingInterval")) alloc.setHeapSamplingInterval(param.get("heapSamplingInterval").getAsInt());
        setAllocationMode(allocationMode(param.has("mode") ? param.get("mode").getAsString() : "exactStacks"), alloc.build());
      }
      case "stopAllocationRecording", "stopAllocationProfiling" -> setAllocationMode(AllocationProfilingMode.ALLOC_MODE_OFF, null);
      case "startMonitorProfiling" -> setMonitorMode(MonitorProfilingMode.MONITOR_MODE_ON);
      case "stopMonitorProfiling" -> setMonitorMode(MonitorProfilingMode.MONITOR_MODE_OFF);
      case "startExceptionProfiling" -> setExceptionMode(ExceptionProfilingMode.EXCEPTION_MODE_ON);
      case "stopExceptionProfiling" -> setExceptionMode(ExceptionProfilingMode.EXCEPTION_MODE_OFF);
      case "startStackTelemetry", "startThreadProfiling" -> setThreadMode(ThreadProfilingMode.THREAD_MODE_FULL);
      case "stopStackTelemetry", "stopThreadProfiling" -> setThreadMode(ThreadProfilingMode.THREAD_MODE_OFF);
      case "startTelemetry" -> setTelemetryMode(TelemetryMode.TELEMETRY_MODE_ON);
      case "stopTelemetry" -> setTelemetryMode(TelemetryMode.TELEMETRY_MODE_OFF);
      case "clearCpuData", "clearMonitorData", "clearExceptions", "resetCpuProfiling", "resetMonitorProfiling",
           "resetExceptionProfiling", "resetThreadProfiling", "clearEventTables" -> restartRecording();
      case "clearAllocationData", "resetAllocationProfiling" -> {
        restartRecording();
        profiler.reset(RequestEnvelope.RequestCase.RESET_ALLOCATION_PROFILING);
      }
      case "getTotalCreatedObjects" -> {
        long[] totals = profiler.allocationTotals();
        result.addProperty("count", totals[0]);
        result.addProperty("size", totals[1]);
      }
      case "resetTelemetry", "clearCharts" -> telemetry.reset();
      case "forceGc" -> System.gc();
      case "getJvmTelemetry" -> result.addProperty("totalHeapSize", ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getCommitted());
      case "getTriggers" -> result.addProperty("triggers", getTriggers());
      case "setTriggers" -> setTriggers(param.has("triggers") ? param.get("triggers").getAsString() : "",
          param.has("append") && param.get("append").getAsBoolean());
      case "getProbeActivityModes" -> getProbes().forEach((probe, mode) -> result.addProperty(probe, mode.name().toLowerCase()));
      case "setProbeActivityModes" -> {
        Map<String, ProbeActivityMode> modes = new HashMap<>();
        param.entrySet().forEach(entry -> modes.put(entry.getKey(), ProbeActivityMode.valueOf(entry.getValue().getAsString().toUpperCase())));
        setProbes(modes);
      }
      default -> throw new UnsupportedOperationException("the profiler agent stand-in has no method " + method);
    }
    return result;
  }
}
