/*
 * Deprecated facade that maps the older string- and bitmask-based control API onto the newer
 * controller object kept in myImpl. Both constructors build that delegate through its builder and
 * then call getStatus once, so a failing first status request makes construction throw
 * IOException. Most methods forward straight to the delegate. captureSnapshot dispatches on a flag
 * constant, startAllocationRecording parses an option string into settings, getStatus packs Status
 * booleans into a long mask, and the static isXxx predicates decode such a mask through
 * ProfilingModesExt.
 */
package com.alvero.api;

import com.alvero.support.Strings;
import com.alvero.api.controller.AllocationRecordingMode;
import com.alvero.api.controller.AllocationRecordingSettings;
import com.alvero.api.controller.CpuProfilingSettings;
import com.alvero.api.controller.v2.JvmTelemetry;
import com.alvero.api.controller.Status;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** @deprecated use {@link com.alvero.api.controller.Controller} instead */
@Deprecated
public final class Controller {

  /**
   * Delegate that receives every operation; assigned once per constructor and never replaced.
   */
  private final com.alvero.api.controller.Controller myImpl;

  /** Connects controller to the profiled application running on the same machine */
  public Controller() throws IOException {
    myImpl = com.alvero.api.controller.Controller.newBuilder().self().build();
    // The returned mask is discarded; the call only makes construction fail with IOException if
    // the first status request fails.
    getStatus();
  }

  /**
   * Connects controller to the profiled application
   *
   * @param host agent host
   * @param port agent port
   */
  public Controller(@NotNull String host, int port) throws IOException {
    // The @NotNull annotation alone does not stop a null host, so it is rejected here before the
    // builder sees it.
    if (host == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    myImpl = com.alvero.api.controller.Controller.newBuilder().host(host).port(port).build();
    getStatus();
  }

  /**
   * captureSnapshot compares flags by equality, not as bits, so only these three exact values are
   * accepted; 16, for example, throws IllegalArgumentException.
   */
  public static final long SNAPSHOT_WITHOUT_HEAP = 0L;
  public static final long SNAPSHOT_WITH_HEAP = 1L;
  public static final long SNAPSHOT_HPROF = 17;

  /** Returns name of current session */
  @NotNull
  public String getSessionName() {
    final String sessionName;
    try {
      // getSessionName declares no IOException, so a failed status request is rethrown unchecked.
      sessionName = myImpl.getStatus().getSessionName();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    if (sessionName == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return sessionName;
  }

  /** Returns host this Controller connected to */
  @NotNull
  public String getHost() {
    final String hostString = myImpl.getAddress().getHostString();
    if (hostString == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return hostString;
  }

  /** Returns port this Controller connected to */
  public int getPort() {
    return myImpl.getAddress().getPort();
  }

  /** Returns pid of profiled application */
  public int getPid() {
    // Same unchecked wrapping as getSessionName, because getPid declares no IOException.
    try {
      return myImpl.getStatus().getPid();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Creates a snapshot
   *
   * @param flags one of SNAPSHOT_xxx constants
   */
  @NotNull
  public String captureSnapshot(long flags) throws IOException {
    final String hprofSnapshot;
    // Each branch returns the delegate's result only when it is non-null; a null result falls
    // through to the IllegalStateException after the chain.
    if (flags == SNAPSHOT_WITHOUT_HEAP) {
      hprofSnapshot = myImpl.capturePerformanceSnapshot();
      if (hprofSnapshot != null) {
        return hprofSnapshot;
      }
    } else if (flags == SNAPSHOT_WITH_HEAP) {
      hprofSnapshot = myImpl.captureMemorySnapshot();
      if (hprofSnapshot != null) {
        return hprofSnapshot;
      }
    } else if (flags == SNAPSHOT_HPROF) {
      hprofSnapshot = myImpl.captureHprofSnapshot();
      if (hprofSnapshot != null) {
        return hprofSnapshot;
      }
    } else {
      // The message names the runtime class so the caller can find the accepted constants.
      throw new IllegalArgumentException(
          "illegal snapshot flags value "
              + flags
              + "; use one of the "
              + this.getClass().getName()
              + ".SNAPSHOT_xxx constants");
    }
    // Reached only when the chosen capture returned null.
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Unlike captureSnapshot(SNAPSHOT_WITH_HEAP), this returns the delegate's result directly, so a
   * null result reaches the caller.
   */
  public String captureMemorySnapshot() throws IOException {
    return myImpl.captureMemorySnapshot();
  }

  /** Creates a snapshot without heap data */
  public String capturePerformanceSnapshot() throws IOException {
    // Routed through captureSnapshot so a null result becomes IllegalStateException.
    return captureSnapshot(SNAPSHOT_WITHOUT_HEAP);
  }

  /** Creates a heap dump */
  public String captureHprofSnapshot() throws IOException {
    return captureSnapshot(SNAPSHOT_HPROF);
  }

  /**
   * Parses comma- or newline-separated options into settings; null gives default settings. For
   * example, "sampledStacks, sizeLimit=1024\nrecordEach=10" sets the mode, size limit and record
   * interval. Blank pieces are skipped. When a field is set twice, the later option wins, so
   * "counting,exactStacks" ends in EXACT_STACKS.
   */
  public void startAllocationRecording(@Nullable String s) throws IOException {
    AllocationRecordingSettings settings = new AllocationRecordingSettings();
    if (s != null) {
      for (String word : s.split("[\n,]")) {
        String trim = word.trim();
        if (!trim.isEmpty()) {
          if ("exactStacks".equals(trim)) {
            settings.setMode(AllocationRecordingMode.EXACT_STACKS);
          } else if ("sampledStacks".equals(trim)) {
            settings.setMode(AllocationRecordingMode.SAMPLED_STACKS);
          } else if ("counting".equals(trim)) {
            settings.setMode(AllocationRecordingMode.COUNTING);
          } else if (trim.startsWith("sizeLimit=")) {
            // The size limit has no range check here, unlike recordEach below; only a value that
            // cannot be parsed is rejected.
            Integer sizeLimit =
                Strings.parseIntOrNull(Strings.substringAfter(trim, "sizeLimit="));
            if (sizeLimit != null) {
              settings.setSizeLimit(sizeLimit);
            } else {
              throw new IllegalArgumentException("invalid 'sizeLimit': should be a number");
            }
          } else if (trim.startsWith("recordEach=")) {
            Integer recordEach =
                Strings.parseIntOrNull(Strings.substringAfter(trim, "recordEach="));
            // A null from parseIntOrNull and a negative number both fall into the error branch, so
            // "recordEach=-1" and "recordEach=x" both throw.
            if (recordEach != null && recordEach >= 0) {
              settings.setRecordEach(recordEach);
            } else {
              throw new IllegalArgumentException("invalid 'recordEach': should be a number >= 0");
            }
          } else {
            // Any other token aborts the whole call, so nothing is sent to the agent if a single
            // option is wrong.
            throw new IllegalArgumentException("unexpected option '" + trim + "'");
          }
        }
      }
    }
    // Reached only after the whole string has been parsed, so the agent receives either the full
    // settings or nothing.
    myImpl.startAllocationRecording(settings);
  }

  public void stopAllocationRecording() throws IOException {
    myImpl.stopAllocationRecording();
  }

  public void clearAllocationData() throws IOException {
    myImpl.clearAllocationData();
  }

  public void startSampling(@Nullable String settings) throws IOException {
    // The settings string is passed on unparsed and may be null; the three start methods that take
    // a settings string all wrap it the same way.
    myImpl.startSampling(new CpuProfilingSettings().setSettings(settings));
  }

  public void startAsyncSamplingCpu(@Nullable String settings) throws IOException {
    myImpl.startAsyncSamplingCpu(new CpuProfilingSettings().setSettings(settings));
  }

  public void startTracing(@Nullable String settings) throws IOException {
    myImpl.startTracing(new CpuProfilingSettings().setSettings(settings));
  }

  public void startCallCounting() throws IOException {
    myImpl.startCallCounting();
  }

  public void stopCpuProfiling() throws IOException {
    myImpl.stopCpuProfiling();
  }

  public void clearCpuData() throws IOException {
    myImpl.clearCpuData();
  }

  public void startMonitorProfiling() throws IOException {
    myImpl.startMonitorProfiling();
  }

  public void stopMonitorProfiling() throws IOException {
    myImpl.stopMonitorProfiling();
  }

  public void clearMonitorData() throws IOException {
    myImpl.clearMonitorData();
  }

  public void startStackTelemetry() throws IOException {
    myImpl.startStackTelemetry();
  }

  public void stopStackTelemetry() throws IOException {
    myImpl.stopStackTelemetry();
  }

  public void startExceptionProfiling() throws IOException {
    myImpl.startExceptionProfiling();
  }

  public void stopExceptionProfiling() throws IOException {
    myImpl.stopExceptionProfiling();
  }

  public void clearExceptions() throws IOException {
    myImpl.clearExceptions();
  }

  public void clearEventTables(@NotNull String... eventTables) throws IOException {
    if (eventTables == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // An empty varargs call yields an empty list, which is still forwarded.
    myImpl.clearEventTables(Arrays.asList(eventTables));
  }

  public void advanceGeneration(@Nullable String generation) throws IOException {
    // A null generation is forwarded unchanged.
    myImpl.advanceGeneration(generation);
  }

  /**
   * Forces Garbage Collection
   *
   * @return {heapSizeBeforeGC, heapSizeAfterGC}
   */
  public long[] forceGc() throws IOException {
    // Telemetry is read before and after the collection, so the call makes three requests, and the
    // two total heap sizes come from separate readings.
    final JvmTelemetry jvmTelemetry1 = myImpl.getJvmTelemetry();
    myImpl.forceGc();
    final JvmTelemetry jvmTelemetry2 = myImpl.getJvmTelemetry();
    return new long[] {jvmTelemetry1.getTotalHeapSize(), jvmTelemetry2.getTotalHeapSize()};
  }

  /** Use one of {@link #isCpuProfiling(long)} or {@link #isStackTelemetry(long)} or etc */
  public long getStatus() throws IOException {
    // Status is fetched once, and each true flag ORs in its constant.
    final Status status = myImpl.getStatus();
    // Some constants share bits: 12 contains 4 and 8, and 4100, 4108 and 131076 all contain 4. A
    // status with tracing alone gives 12, which also has sampling's bit 4 set, so callers should
    // decode with the static predicates rather than testing single constants.
    return (status.isAllocationRecording() ? 24578L : 0L)
        | (status.isAsyncSamplingCpu() ? 131076L : 0L)
        | (status.isCallCounting() ? 4100L : 0L)
        | (status.isCpuProfiling() ? 4108L : 0L)
        | (status.isDeadlockDetected() ? 2048L : 0L)
        | (status.isExceptionProfiling() ? 1024L : 0L)
        | (status.isMonitorProfiling() ? 128L : 0L)
        | (status.isSampling() ? 4L : 0L)
        | (status.isStackTelemetry() ? 512L : 0L)
        | (status.isTracing() ? 12L : 0L);
  }

  public void setTriggers(String xml, boolean merge) throws IOException {
    myImpl.setTriggers(xml, merge);
  }

  @NotNull
  public String getTriggers() throws IOException {
    // The annotated return contract is enforced by turning a null from the delegate into
    // IllegalStateException.
    final String triggers = myImpl.getTriggers();
    if (triggers == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return triggers;
  }

  /**
   * Returns probe activity mode
   *
   * @see ProbeActivityMode
   */
  @NotNull
  public HashMap<String, ProbeActivityMode> getProbeActivityModes() throws IOException {
    // Copying into a new HashMap gives the caller its own map of the concrete type this signature
    // promises, apart from the delegate's map.
    return new HashMap<>(myImpl.getProbeActivityModes());
  }

  /**
   * Changes probe activity mode
   *
   * @see ProbeActivityMode
   */
  public void setProbeActivityModes(@NotNull HashMap<String, ProbeActivityMode> modes)
      throws IOException {
    if (modes == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The caller's map is handed to the delegate as is after the explicit null check.
    myImpl.setProbeActivityModes(modes);
  }

  /** Clears all the charts */
  public void clearCharts() throws IOException {
    myImpl.clearCharts();
  }

  public long getTotalCreatedObjectCount() throws IOException {
    // Each of the two totals methods makes its own request to the delegate, so reading count and
    // size costs two round trips.
    return myImpl.getTotalCreatedObjects().getCount();
  }

  public long getTotalCreatedObjectSize() throws IOException {
    return myImpl.getTotalCreatedObjects().getSize();
  }

  /**
   * These static predicates take a mask returned by getStatus and need no connection.
   */
  public static boolean isCpuProfiling(long status) {
    return ProfilingModesExt.isCpuProfiling(status);
  }

  public static boolean isSampling(long status) {
    // Bit 4 alone is shared, so sampling also needs the check from isSamplingModeSync; asynchronous
    // sampling uses isSamplingModeAsyncCpu instead.
    return ProfilingModesExt.isSampling(status) && ProfilingModesExt.isSamplingModeSync(status);
  }

  /**
   * Same shared-bit test as isSampling, paired with the asynchronous-mode check instead of the
   * synchronous one.
   */
  public static boolean isAsyncSamplingCpu(long status) {
    return ProfilingModesExt.isSampling(status) && ProfilingModesExt.isSamplingModeAsyncCpu(status);
  }

  public static boolean isTracing(long status) {
    return ProfilingModesExt.isTracing(status);
  }

  public static boolean isCallCounting(long status) {
    return ProfilingModesExt.isCallCounting(status);
  }

  public static boolean isMonitorProfiling(long status) {
    return ProfilingModesExt.isMonitorProfiling(status);
  }

  public static boolean isAllocationRecording(long status) {
    return ProfilingModesExt.isAllocationRecording(status);
  }

  public static boolean isStackTelemetry(long status) {
    return ProfilingModesExt.isStackTelemetry(status);
  }

  public static boolean isExceptionProfiling(long status) {
    return ProfilingModesExt.isExceptionProfiling(status);
  }

  /**
   * The last of the mask decoders; like the others it is a pure static check on a value from
   * getStatus.
   */
  public static boolean isDeadlockDetected(long status) {
    return ProfilingModesExt.isDeadlockDetected(status);
  }
}
