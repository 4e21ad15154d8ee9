/*
 * Samples runtime figures once a second on a daemon thread: heap sizes from Runtime, values read
 * from Core, and the processor count go into two reused int arrays of 6 and 13 slots, which are
 * then handed to Core.storeTelemetryRecord. The arrays are zeroed before every sample, so any slot
 * not set in that round reads 0, and slots set to UNKNOWN read -1. Static helpers publish the
 * recorded start time into properties and write Core's thread information to a stream in a fixed
 * field order.
 */
package com.alvero.runtime;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Properties;

public final class TelemetryThreadJVMPI extends Thread {

  /**
   * Set once when the class is initialized; setProperties publishes this value.
   */
  private static final long ourStartTimeMs = System.currentTimeMillis();

  /*
   * these constants define indexes in telemetry array
   */
  private static final int JTC_TOTAL_LOADED_CLASS_COUNT = 0;
  private static final int JTC_TOTAL_UNLOADED_CLASS_COUNT = 1;
  private static final int JTC_THREAD_COUNT = 2;
  private static final int JTC_PEAK_THREAD_COUNT = 3;
  private static final int JTC_TOTAL_STARTED_THREAD_COUNT = 4;
  private static final int JTC_DAEMON_THREAD_COUNT = 5;

  private static final int UNKNOWN = -1;

  public TelemetryThreadJVMPI() {
    super("YJPAgent-Telemetry");
    setDaemon(true);
    setPriority(Thread.NORM_PRIORITY);
  }

  public static void setProperties(Properties props) {
    props.setProperty("yjp.vm.starttime", Long.toString(ourStartTimeMs));
  }

  public static void processGetJVMThreadDumpImpl(DataOutputStream out) throws IOException {
    final ThreadInfoRes[] threadsInfo = Core.getThreadInfosJVMPI();
    // The fields below are written in a fixed order, booleans as 1 or 0 and each stack preceded by
    // its length, so the reader must decode them in the same sequence.
    Packet.writeHeader(out, 1);
    Packet.writeLong(out, Core.getUptimeMs());
    Packet.writeInt(out, threadsInfo.length);
    for (int idx = 0; idx < threadsInfo.length; idx++) {
      final ThreadInfoRes th = threadsInfo[idx];
      Packet.writeLong(out, th.myThreadID);
      Packet.writeString(out, th.myThreadName);
      Packet.writeLong(out, th.myBlockedTimeMs);
      Packet.writeLong(out, th.myBlockedCount);
      Packet.writeLong(out, th.myWaitedTimeMs);
      Packet.writeLong(out, th.myWaitedCount);
      Packet.writeString(out, th.myLockName);
      Packet.writeLong(out, th.myLockOwnerID);
      Packet.writeInt(out, th.myInNative? 1 : 0);
      Packet.writeInt(out, th.mySuspended? 1 : 0);
      Packet.writeInt(out, th.myStateOrdinal);
      final StackTraceElementRes[] stack = th.myStackTraceElements;
      Packet.writeInt(out, stack.length);
      for (int frameIdx = 0; frameIdx < stack.length; frameIdx++) {
        final StackTraceElementRes e = stack[frameIdx];
        Packet.writeString(out, e.myDeclaringClass);
        Packet.writeString(out, e.myMethod);
        Packet.writeString(out, e.myFileName);
        Packet.writeInt(out, e.myLineNumber);
      }
    }
  }

  /**
   * The JTC constants act here only as numbers, both as array slots and as arguments to Core: for
   * example, slot 0 receives heap used in KB.
   */
  private void runImpl(int[] memArray, int[] jvmCounters) {
    // update memory usage first
    final long totalMemBytes = Runtime.getRuntime().totalMemory();
    final long freeMemBytes = Runtime.getRuntime().freeMemory();
    // Division truncates, so 1536 bytes become 1 KB.
    final int heapUsedKb = bytesToKb(totalMemBytes - freeMemBytes);
    jvmCounters[JTC_TOTAL_LOADED_CLASS_COUNT] = heapUsedKb;
    final int heapSizeKb = bytesToKb(totalMemBytes);
    jvmCounters[JTC_TOTAL_UNLOADED_CLASS_COUNT] = heapSizeKb;
    final long maxMemBytes = Core.getMaxMemory();
    memArray[0] = bytesToKb(maxMemBytes);

    jvmCounters[JTC_THREAD_COUNT] = UNKNOWN;
    jvmCounters[JTC_PEAK_THREAD_COUNT] = UNKNOWN;
    memArray[1] = UNKNOWN;

    final int jvmTotalThreadCount = Core.getJVMPITelemetryValue(JTC_TOTAL_LOADED_CLASS_COUNT);
    final int jvmTotalDaemonCount = Core.getJVMPITelemetryValue(JTC_TOTAL_UNLOADED_CLASS_COUNT);
    // Slot 4 holds the non-daemon count: 20 total threads with 5 daemons give 15.
    jvmCounters[JTC_TOTAL_STARTED_THREAD_COUNT] = jvmTotalThreadCount - jvmTotalDaemonCount;
    memArray[2] = jvmTotalDaemonCount;
    jvmCounters[JTC_DAEMON_THREAD_COUNT] = Core.getJVMPITelemetryValue(JTC_THREAD_COUNT);

    jvmCounters[6] = Core.getJVMPITelemetryValue(JTC_DAEMON_THREAD_COUNT);

    memArray[3] = Core.getJVMPITelemetryValue(JTC_PEAK_THREAD_COUNT);
    memArray[4] = Core.getJVMPITelemetryValue(JTC_TOTAL_STARTED_THREAD_COUNT);

    jvmCounters[7] = UNKNOWN;
    jvmCounters[8] = UNKNOWN;
    jvmCounters[9] = UNKNOWN;

    jvmCounters[11] = getAvailableProcessors();

    final long processCpuTimeNs = Core.getProcessCPUTimeNs();
    // -1 means the CPU time is unavailable, so slot 10 keeps the 0 written by Arrays.fill;
    // otherwise, for example, 2,500,000,000 ns becomes 2500 ms.
    if (processCpuTimeNs != -1) {
      jvmCounters[10] = (int)(processCpuTimeNs /1000000); // ns -> ms
    }

    Core.storeTelemetryRecord(memArray, jvmCounters);
  }

  private int bytesToKb(long bytes) {
    return (int)(bytes / 1024);
  }

  @Override
  public void run() {
    try {
      final int[] memArray = new int[6];
      final int[] jvmCounters = new int[13];
      for (;;) {
        // Zeroing each round keeps slots that are not written, such as 12 and memArray[5], from
        // carrying values over from the previous sample.
        Arrays.fill(memArray, 0);
        Arrays.fill(jvmCounters, 0);
        runImpl(memArray, jvmCounters);
        // Sleeping after sampling stores the first record immediately; an interrupt leaves the
        // loop through the outer catch and ends the thread.
        Thread.sleep(1000);
      }
    }
    catch (InterruptedException ignored) {
    }
  }

  /**
   * If the method is not found, 1 is returned; any other reflection failure is rethrown as a
   * RuntimeException, which run does not catch, so the telemetry thread stops.
   */
  private int getAvailableProcessors() {
    final Runtime r = Runtime.getRuntime();
    final Method m;
    try {
      m = r.getClass().getDeclaredMethod("availableProcessors", new Class[0]);
    }
    catch (NoSuchMethodException e) {
      return 1;
    }
    try {
      m.setAccessible(true);
      final Integer integer = (Integer)m.invoke(r, new Object[0]);
      return integer.intValue();
    }
    catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
  }

}
