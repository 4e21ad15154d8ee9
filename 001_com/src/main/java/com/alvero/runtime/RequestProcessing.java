/*
 * Serves one client connection to the profiler agent. dispatchRequest reads a request code through
 * Packet, hands it to a matching process method, and flushes the reply after each request. Each
 * handler reads its own arguments from the input stream and calls into Core or a related helper.
 * It then answers with header 1 and its result fields, or through writeError with header 0 and a
 * message. Snapshot files go out raw or as deflated chunks, and table updates collect per-table
 * stamps in a shared static array before Core.writeTables receives the socket's native descriptor.
 */
package com.alvero.runtime;

import com.alvero.b;
import com.alvero.probes.Probes;
import com.alvero.probes.a.c;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketImpl;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;

final class RequestProcessing {
  /**
   * Stamp buffer for processUpdateDatabaseTables: slots 0..31 match bits of the objects bitmask,
   * slots 32..127 match explicitly indexed tables; it is static, shared by every caller, and
   * cleared at the start of each update.
   */
  private final static int[] ourStamps = new int[128];

  /**
   * An unknown code gets an error reply that names the code rather than an exception, so the
   * client can report the version mismatch.
   */
  static void dispatchRequest(DataInputStream in, DataOutputStream out, Socket socket) throws IOException {
    // Starts false, so one call serves a single request unless the client sends 103300, which
    // keeps the loop going until a 103400 arrives; other codes leave the flag as it is.
    boolean mightComeAgain = false;
    do {
      int request = Packet.readHeader(in, "Communication with the profiled application failed.\nThe profiled application has been started with profiler agent\nincompatible with the current version of the profiler.");
      switch (request) {
        case 102400:
          processGetAgentInfo(out);
          break;
        case 100000:
          processGetStatus(out);
          break;
        case 100101:
          processStartAllocationRecording(in, out);
          break;
        case 100200:
          processStopAllocationRecording(out);
          break;
        case 100500:
          processForceGC(out);
          break;
        case 104005:
          // The descriptor is resolved again for each capture and passed to Core.captureSnapshot1;
          // it is 0 when reflection could not find it.
          processCaptureSnapshot(in, out, getSocketFileDescriptor(socket));
          break;
        case 101000:
          processTransferSnapshot(in, out);
          break;
        case 101001:
          processTransferSnapshotCompressed(in, out);
          break;
        case 101100:
          processGetCaptureOnMemThreshold(out);
          break;
        case 101200:
          processSetCaptureOnMemThreshold(in, out);
          break;
        case 101300:
          processGetJVMThreadDump(out);
          break;
        case 101700:
          processOOMEGetStatus(out);
          break;
        case 101501:
          processPeriodicCaptureGetStatus(out);
          break;
        case 101601:
          processPeriodicCaptureSetup(in, out);
          break;
        case 100300:
          processStartCPUProfiling(in, out);
          break;
        case 100400:
          processStopCPUProfiling(out);
          break;
        case 102300:
          processAdvanceGeneration(in, out);
          break;
        case 102600:
          processStartMonitorProfiling(out);
          break;
        case 102700:
          processStopMonitorProfiling(out);
          break;
        case 103300:
          // 103300 and 103400 write no reply of their own; only the flush below runs for them.
          mightComeAgain = true;
          break;
        case 103400:
          mightComeAgain = false;
          break;
        case 103500:
          processUpdateDatabaseTables(in, out, getSocketFileDescriptor(socket));
          break;
        case 103600:
          processGetDatabaseStatistics(out);
          break;
        case 103700:
          processClearCPUData(out);
          break;
        case 103800:
          processClearMonitorsData(out);
          break;
        case 103900:
          processClearAllocationsData(out);
          break;
        case 104700:
          processUpdateUserTableInfo(in, out);
          break;
        case 104200:
          processClearExceptions(out);
          break;
        case 104300:
          processEnableStackTelemetry(out);
          break;
        case 104400:
          processDisableStackTelemetry(out);
          break;
        case 104500:
          processEnableExceptionTelemetry(out);
          break;
        case 104600:
          processDisableExceptionTelemetry(out);
          break;
        case 104800:
          processMessage(in, out);
          break;
        case 104100:
          processAllocationRecordingSettingsGet(out);
          break;
        case 104900:
          processGetProbes(out);
          break;
        case 105000:
          processSetProbes(in, out);
          break;
        case 105100:
          processCalibrate(in, out);
          break;
        case 105200:
          processRetransformClassesLoadedBeforeAgentWasAttached(in, out);
          break;
        default:
          writeError(out, "Unknown packet type: " + request + ". Reason: profiler agent and client version mismatch");
      }
      // Flushes after every request, including the codes that write nothing, so each reply goes
      // out before the next header is read.
      Packet.flush(out);
    } while (mightComeAgain);
  }

  /**
   * Reads the int descriptor behind the socket by reflection. When b.m is true it calls
   * SocketImpl.getFileDescriptor; otherwise it reads the SocketImpl's fd field; both paths end at
   * FileDescriptor.fd. Any exception, such as a missing member or refused access, makes it return
   * 0.
   */
  private static int getSocketFileDescriptor(Socket socket) {
    try {
      Field impl;
      Method getFD;
      Field fd;
      Field fdfd;
      if (b.m) {
        impl = Socket.class.getDeclaredField("impl");
        getFD = SocketImpl.class.getDeclaredMethod("getFileDescriptor");
        fd = null;
        fdfd = FileDescriptor.class.getDeclaredField("fd");
      } else {
        impl = Socket.class.getDeclaredField("impl");
        getFD = null;
        fd = SocketImpl.class.getDeclaredField("fd");
        fdfd = FileDescriptor.class.getDeclaredField("fd");
      }
      // The impl field, the fd field and getFileDescriptor are not public; where setAccessible is
      // refused, the exception falls into the catch and 0 is returned.
      impl.setAccessible(true);
      if (getFD != null) {
        getFD.setAccessible(true);
      }
      if (fd != null) {
        fd.setAccessible(true);
      }
      fdfd.setAccessible(true);

      Object recObj = impl.get(socket);
      if (getFD != null) {
        recObj = getFD.invoke(recObj);
      } else if (fd != null) {
        recObj = fd.get(recObj);
      }
      // Field.get returns the int field boxed, so it is unwrapped through Number.
      return ((Number)fdfd.get(recObj)).intValue();
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * The reply fields go out in a fixed order that the client reads in turn: the int 20101013,
   * b.av, capability bits, session name, session id, host id, snapshot directory, pid and
   * telemetry limit.
   */
  private static void processGetAgentInfo(DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 1);
    Packet.writeInt(out, 20101013);
    Packet.writeString(out, b.av);
    Packet.writeLong(out, Core.getCapabilities());
    Packet.writeString(out, Core.getSessionName());
    Packet.writeLong(out, Core.ourSessionID);
    Packet.writeString(out, Core.getHostID());
    // An alternate directory held by Core takes priority; otherwise SnapshotDirectory0 picks one
    // with no support directory, which can create directories on disk.
    Packet.writeString(out, Core.ourAlternateSnapshotDir != null ? Core.ourAlternateSnapshotDir : SnapshotDirectory0.getSnapshotDirectory(null).getAbsolutePath());
    Packet.writeLong(out, Core.ourPID);
    Packet.writeInt(out, Core.ourTelemetryLimit);
  }

  private static void processGetStatus(DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 1);
    Packet.writeLong(out, Core.getStatus());
  }

  /**
   * Error replies use header 0 followed by the message and are flushed at once.
   */
  private static void writeError(DataOutputStream out, String msg) throws IOException {
    Packet.writeHeader(out, 0);
    Packet.writeString(out, msg);
    Packet.flush(out);
  }

  /**
   * Reads four ints in fixed order: record-each flag, record-each count, size-limit flag and size
   * limit, where any nonzero flag means true. All four are read before Core is called, so the
   * input stays in step even when starting fails.
   */
  private static void processStartAllocationRecording(DataInputStream in, DataOutputStream out) throws IOException {
    boolean recordEachEnabled = Packet.readInt(in) != 0;
    int recordEach = Packet.readInt(in);
    boolean sizeLimitEnabled = Packet.readInt(in) != 0;
    int sizeLimit = Packet.readInt(in);
    try {
      Core.startAllocationRecording(recordEachEnabled, recordEach, sizeLimitEnabled, sizeLimit);
    } catch (AgentException e) {
      writeError(out, e.getMessage());
      return;
    }
    Packet.writeHeader(out, 1);
  }

  /**
   * Uses the same four-int layout that processStartAllocationRecording reads, with booleans sent
   * as 1 or 0.
   */
  private static void processAllocationRecordingSettingsGet(DataOutputStream out) throws IOException {
      Packet.writeHeader(out, 1);
      Packet.writeInt(out, Core.getAllocationRecordingSettingsRecordEachEnabled() ? 1 : 0);
      Packet.writeInt(out, Core.getAllocationRecordingSettingsRecordEach());
      Packet.writeInt(out, Core.getAllocationRecordingSettingsSizeLimitEnabled() ? 1 : 0);
      Packet.writeInt(out, Core.getAllocationRecordingSettingsSizeLimit());
    }

  private static void processStopAllocationRecording(DataOutputStream out) throws IOException {
    Core.stopAllocationRecording();
    Packet.writeHeader(out, 1);
  }

  /**
   * Reads a long of flags and two strings. An AgentException from Core becomes an error reply, and
   * only success writes header 1.
   */
  private static void processStartCPUProfiling(DataInputStream in, DataOutputStream out) throws IOException {
    long flags = Packet.readLong(in);
    String steppingScript = Packet.readString(in);
    String customSettings = Packet.readString(in);
    try {
      Core.startCPUProfiling(flags, steppingScript, customSettings);
    } catch (AgentException e) {
      writeError(out, e.getMessage());
      return;
    }
    Packet.writeHeader(out, 1);
  }

  private static void processStopCPUProfiling(DataOutputStream out) throws IOException {
    Core.stopCPUProfiling();
    Packet.writeHeader(out, 1);
  }

  /**
   * Used heap is total minus free memory, sampled on both sides of System.gc(). For example, with
   * 512 MB total and 112 MB free the result is 400 MB. System.gc() is only a request, so the after
   * value need not drop.
   */
  private static void processForceGC(DataOutputStream out) throws IOException {
    Runtime runtime = Runtime.getRuntime();

    long beforeUsedSize = runtime.totalMemory() - runtime.freeMemory();
    System.gc();
    long afterUsedSize = runtime.totalMemory() - runtime.freeMemory();

    Packet.writeHeader(out, 1);
    Packet.writeLong(out, beforeUsedSize);
    Packet.writeLong(out, afterUsedSize);
  }

  /**
   * Reads flags and an alternate name, then replies with the snapshot name that Core returns.
   */
  private static void processCaptureSnapshot(DataInputStream in, DataOutputStream out,
                                             int socketFD) throws IOException {
    long flags = Packet.readLong(in);
    String alternateName = Packet.readString(in);
    String name;
    try {
      name = Core.captureSnapshot1(null, socketFD, flags, alternateName);
    } catch (AgentException e) {
      writeError(out, e.getMessage());
      return;
    }
    Packet.writeHeader(out, 1);
    Packet.writeString(out, name);
  }

  /**
   * A path is served only if Core.findSnapshot recognizes it and it is an existing regular file.
   * The reply holds the file length, then the raw bytes in pieces of up to 64 KB.
   */
  private static void processTransferSnapshot(DataInputStream in, DataOutputStream out) throws IOException {
    String path = Packet.readStringNotNull(in);
    if (!Core.findSnapshot(path)) {
      writeError(out, "File cannot be transferred: unknown snapshot " + path);
      return;
    }
    File file = new File(path);
    if (!file.isFile()) {
      writeError(out, "The file to transfer does not exist: " + path);
      return;
    }

    Packet.writeHeader(out, 1);
    Packet.writeLong(out, file.length());

    // The finally block closes the file even when writing to the socket throws.
    BufferedInputStream fis = new BufferedInputStream(new FileInputStream(file));
    try {
      byte[] arr = new byte[65536];
      int read;
      while ((read = fis.read(arr)) != -1) {
        Packet.writeBytes(out, arr, read);
      }
    } finally {
      fis.close();
    }
  }

  /**
   * Runs the same checks as processTransferSnapshot, but the length it sends is the uncompressed
   * file size and the body is deflated chunks.
   */
  private static void processTransferSnapshotCompressed(DataInputStream in, DataOutputStream out) throws IOException {
    String path = Packet.readStringNotNull(in);
    if (!Core.findSnapshot(path)) {
      writeError(out, "File cannot be transferred: unknown snapshot " + path);
      return;
    }

    File file = new File(path);
    if (!file.isFile()) {
      writeError(out, "The file to transfer does not exist: " + path);
      return;
    }

    Packet.writeHeader(out, 1);
    Packet.writeLong(out, file.length());
    BufferedInputStream fis = new BufferedInputStream(new FileInputStream(file));
    try {
      // Each file chunk of up to 128 KB is compressed on its own, and output is drained through a
      // 64 KB buffer.
      byte[] arr = new byte[131072];
      byte[] temp = new byte[65536];
      int read;

      // nowrap=true produces raw deflate data with no zlib header or checksum.
      Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
      try {
        while ((read = fis.read(arr)) != -1) {
          // Calling reset and then finish for every chunk makes each chunk a complete deflate
          // stream on its own.
          deflater.reset();
          deflater.setInput(arr, 0, read);
          deflater.finish();
          int compressed;
          // Each chunk is framed as int-length-prefixed pieces that end with a 0 length. For
          // example, a chunk that compresses to 70000 bytes writes 65536 and those bytes, then
          // 4464 and those bytes, then 0.
          while (true) {
            compressed = deflater.deflate(temp);
            Packet.writeInt(out, compressed);
            if (compressed == 0) {
              break;
            }
            Packet.writeBytes(out, temp, compressed);
          }
        }
      } finally {
        // end releases the Deflater's native memory; across chunks the Deflater is reused only
        // through reset.
        deflater.end();
      }
    } finally {
      fis.close();
    }
  }

  private static void processGetCaptureOnMemThreshold(DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 1);
    Packet.writeInt(out, Core.getCaptureMemoryThreshold());
  }

  /**
   * Accepts 0..99 inclusive, where 0 turns the trigger off. Any other value gets an error and
   * leaves the current threshold unchanged.
   */
  private static void processSetCaptureOnMemThreshold(DataInputStream in, DataOutputStream out) throws IOException {
    int threshold = Packet.readInt(in);
    if (threshold < 0 || threshold > 99) {
      writeError(out, "Bad threshold value: " + threshold + ". Should not be more than 99; 0 means turn off");
      return;
    }
    Core.setCaptureMemoryThreshold(threshold);
    Packet.writeHeader(out, 1);
  }

  /**
   * Writes nothing here; the reply content comes from TelemetryThreadJVMTI.
   */
  private static void processGetJVMThreadDump(DataOutputStream out) throws IOException {
    TelemetryThreadJVMTI.processGetJVMThreadDumpImpl(out);
  }

  private static void processOOMEGetStatus(DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 1);
    Packet.writeInt(out, Core.getOOMEDumperStatus());
  }

  private static void processPeriodicCaptureGetStatus(DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 1);
    Packet.writeInt(out, PeriodicCaptureSupport.getCapturePeriodSec());
    Packet.writeLong(out, PeriodicCaptureSupport.getSnapshotFlags());
  }

  /**
   * Reads the period in seconds and the snapshot flags. Nothing is set up when the HPROF check
   * below fails.
   */
  private static void processPeriodicCaptureSetup(DataInputStream in, DataOutputStream out) throws IOException {
    int captureSec = Packet.readInt(in);
    long snapshotFlags = Packet.readLong(in);

    // 0x10: HPROF heap dump requested
    if ((snapshotFlags & 0x10L) != 0L && !Core.isHPROFSupported()) {
      writeError(out, "HPROF heap dumper is available in Sun Java and JRockit (since R28.0.0) only.\nWith your JVM, trigger memory snapshots in the profiler's format instead.");
      return;
    }
    PeriodicCaptureSupport.setup(captureSec, snapshotFlags);
    Packet.writeHeader(out, 1);
  }

  private static void processAdvanceGeneration(DataInputStream in, DataOutputStream out) throws IOException {
    // Java evaluates arguments left to right, so the int is read before the string, matching their
    // order on the wire.
    Core.advanceGeneration(Packet.readInt(in), Packet.readStringNotNull(in));
    Packet.writeHeader(out, 1);
  }

  private static void processStartMonitorProfiling(DataOutputStream out) throws IOException {
    try {
      Core.startMonitorProfiling();
    } catch (AgentException e) {
      writeError(out, e.getMessage());
      return;
    }
    Packet.writeHeader(out, 1);
  }

  private static void processStopMonitorProfiling(DataOutputStream out) throws IOException {
    Core.stopMonitorProfiling();
    Packet.writeHeader(out, 1);
  }

  /**
   * Input is an objects bitmask, then one stamp for each set bit, then index and stamp pairs
   * ending with -1. For example, the pairs (40,7) and (35,2) give stamps[40]=7, stamps[35]=2 and
   * lastTableIndex 41. The success header is flushed before Core.writeTables runs, and an invalid
   * index returns an error with no writeTables call.
   */
  private static void processUpdateDatabaseTables(DataInputStream in, DataOutputStream out, int socketFileDescriptor) throws IOException {
    // Clears stamps from the previous update, so any table not mentioned this time reads as 0.
    Arrays.fill(ourStamps, 0);
    int objectsBitmask = Packet.readInt(in);
    for (int i = 0; i < 32; i++) {
      // Bits are tested from low to high, so the stamps must arrive in that order; bit 31 tests
      // the sign bit through 1 << 31 and still works.
      if ((objectsBitmask & (1 << i)) != 0) {
        ourStamps[i] = Packet.readInt(in);
      }
    }
    // Starts at 32 so writeTables covers at least the bitmask slots even when no indexed table
    // follows; it ends one past the highest index seen.
    int lastTableIndex = 32;
    while (true) {
      int tableIndex = Packet.readInt(in);
      if (tableIndex == -1) {
        break;
      }
      if (tableIndex < 32 || tableIndex >= 128) {
        writeError(out, "Invalid table index: " + tableIndex);
        return;
      }
      ourStamps[tableIndex] = Packet.readInt(in);
      lastTableIndex = Math.max(lastTableIndex, tableIndex + 1);
    }

    Packet.writeHeader(out, 1);
    Packet.flush(out);

    // Runs only after the acknowledgement has been flushed; the descriptor may be 0 if it could
    // not be resolved.
    Core.writeTables(socketFileDescriptor, objectsBitmask, lastTableIndex, ourStamps);
  }

  private static void processGetDatabaseStatistics(DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 1);
    Packet.writeString(out, Core.getDatabaseStatistics());
    Packet.flush(out);
  }

  private static void processClearAllocationsData(DataOutputStream out) throws IOException {
    Core.clearAllocationData();
    Packet.writeHeader(out, 1);
    Packet.flush(out);
  }

  private static void processClearCPUData(DataOutputStream out) throws IOException {
    Core.clearCPUData();
    Packet.writeHeader(out, 1);
    Packet.flush(out);
  }

  private static void processClearMonitorsData(DataOutputStream out) throws IOException {
    Core.clearMonitorData();
    Packet.writeHeader(out, 1);
    Packet.flush(out);
  }

  private static void processClearExceptions(DataOutputStream out) throws IOException {
    Core.clearExceptions();
    Packet.writeHeader(out, 1);
    Packet.flush(out);
  }

  private static void processEnableStackTelemetry(DataOutputStream out) throws IOException {
    Core.enableStackTelemetry();
    Packet.writeHeader(out, 1);
  }

  private static void processDisableStackTelemetry(DataOutputStream out) throws IOException {
    Core.disableStackTelemetry();
    Packet.writeHeader(out, 1);
  }

  private static void processEnableExceptionTelemetry(DataOutputStream out) throws IOException {
    Core.enableExceptionTelemetry();
    Packet.writeHeader(out, 1);
  }

  private static void processDisableExceptionTelemetry(DataOutputStream out) throws IOException {
    Core.disableExceptionTelemetry();
    Packet.writeHeader(out, 1);
  }

  /**
   * Starting from the index the client sends, writes index and description pairs for consecutive
   * indices until Callback.getUserTableDescription returns null, then writes -1. For example, a
   * start of 3 with descriptions at 3 and 4 sends 3, d3, 4, d4, -1.
   */
  private static void processUpdateUserTableInfo(DataInputStream in, DataOutputStream out) throws IOException {
    int idx = Packet.readInt(in);
    Packet.writeHeader(out, 1);
    while (true) {
      String str = Callback.getUserTableDescription(idx);
      if (str == null) {
        break;
      }
      Packet.writeInt(out, idx);
      Packet.writeString(out, str);
      idx++;
    }
    Packet.writeInt(out, -1);
  }

  /**
   * Reads a class name, a method name and a message. It calls c.a while Core's thread-temporary
   * flag is true, and the finally block sets the flag back to false even if the call throws.
   */
  private static void processMessage(DataInputStream in, DataOutputStream out) throws IOException {
    String className = Packet.readStringNotNull(in);
    String methodName = Packet.readStringNotNull(in);
    String message = Packet.readString(in);
    Core.setThreadTemporaryEnabled(true);
    try {
      c.a(className, methodName, message);
    } finally {
      Core.setThreadTemporaryEnabled(false);
    }
    Packet.writeHeader(out, 1);
  }

  /**
   * Lists the probes from Core.getProbes(0) and then from Core.getProbes(1), each as its string
   * followed by its group number, 0 or 1; a null string ends the list.
   */
  private static void processGetProbes(DataOutputStream out) throws IOException {
    Packet.writeHeader(out, 1);
    for (int i = 0; i <= 1; i++) {
      String[] probes = Core.getProbes(i);
      for (String probe : probes) {
        Packet.writeString(out, probe);
        Packet.writeInt(out, i);
      }
    }
    Packet.writeString(out, null);
  }

  /**
   * Reads qty pairs of a probe name and an int: 0 puts the name in the unregister list, any other
   * value in the register list. Unregistration runs before registration. Any Throwable from either
   * becomes an error reply, which falls back to toString when the message is null.
   */
  private static void processSetProbes(DataInputStream in, DataOutputStream out) throws IOException {
    int qty = Packet.readInt(in);
    List<String> positiveProbes = new ArrayList<String>();
    List<String> negativeProbes = new ArrayList<String>();
    for (int i = 0; i < qty; i++) {
      String probe = Packet.readStringNotNull(in);
      if (Packet.readInt(in) == 0) {
        negativeProbes.add(probe);
      } else {
        positiveProbes.add(probe);
      }
    }

    try {
      Probes.unregisterProbes(negativeProbes.toArray(new String[negativeProbes.size()]));
      Probes.registerProbes(positiveProbes.toArray(new String[positiveProbes.size()]), false);
    } catch (Throwable e) {
      String msg = e.getMessage();
      writeError(out, msg != null ? msg : e.toString());
      return;
    }

    Packet.writeHeader(out, 1);
  }

  /**
   * Calibration runs when the client's int is nonzero or when Core.ourCPUTracingOverheadNs is
   * still 0. Otherwise the earlier value is kept and only the success header is sent.
   */
  private static void processCalibrate(DataInputStream in, DataOutputStream out) throws IOException {
    if (Packet.readInt(in) != 0 || Core.ourCPUTracingOverheadNs == 0L) {
      Core.calibrate();
    }
    Packet.writeHeader(out, 1);
  }

  private static void processRetransformClassesLoadedBeforeAgentWasAttached(DataInputStream in, DataOutputStream out)
          throws IOException {
    // Reads an int flag, where nonzero means true, and then a string, in the order of the
    // arguments.
    Core.retransformClassesLoadedBeforeAgentWasAttached0(Packet.readInt(in) != 0, Packet.readString(in));
    Packet.writeHeader(out, 1);
  }
}
