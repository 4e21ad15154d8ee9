/*
 * Reads and sets the HotSpot flag that writes a heap dump on OutOfMemoryError, and writes heap
 * dumps on demand, all by invoking the platform diagnostic MBean by operation name. A static
 * supported flag starts true and is cleared when an option read or write fails, or when the value
 * read is neither "true" nor "false". Once it is cleared, getMode reports UNSUPPORTED and
 * enableOnOom does nothing.
 */
package com.alvero.heapdump;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeDataSupport;

import lombok.SneakyThrows;

public final class HeapDumper {
  @NotNull
  private static final String DIAGNOSTIC_BEAN_NAME = "com.sun.management:type=HotSpotDiagnostic";
  @NotNull
  private static final String HEAP_DUMP_ON_OOM_OPTION = "HeapDumpOnOutOfMemoryError";

  /**
   * Shared by getMode, enableOnOom and both option helpers; nothing here sets it back to true.
   */
  private static boolean supported = true;

  @NotNull
  public static HeapDumpOnOomOption getMode() {
    if (!supported) {
      return HeapDumpOnOomOption.UNSUPPORTED;
    }
    String optionName = HEAP_DUMP_ON_OOM_OPTION;
    String value = readVmOption(optionName);
    if ("true".equals(value)) {
      return HeapDumpOnOomOption.ON;
    } else if ("false".equals(value)) {
      return HeapDumpOnOomOption.OFF;
    } else {
      // Covers null from a failed read as well as any other text, so later calls skip the MBean
      // entirely.
      supported = false;
      return HeapDumpOnOomOption.UNSUPPORTED;
    }
  }

  public static void enableOnOom() {
    if (!supported) {
      return;
    }
    setVmOption(HEAP_DUMP_ON_OOM_OPTION, "true");
  }

  @Nullable
  private static String readVmOption(String name) {
    try {
      MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
      ObjectName objectName = new ObjectName(DIAGNOSTIC_BEAN_NAME);
      Object vmOption =
          mBeanServer.invoke(objectName, "getVMOption", new Object[]{name}, new String[]{String.class.getName()});
      // The getVMOption result is open composite data whose "value" item holds the flag as text.
      CompositeDataSupport cds = (CompositeDataSupport) vmOption;
      return (String) cds.get("value");
    } catch (Throwable ignore) {
      supported = false;
      return null;
    }
  }

  private static void setVmOption(String name, String value) {
    try {
      ObjectName objectName = new ObjectName(DIAGNOSTIC_BEAN_NAME);
      MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
      mBeanServer.invoke(objectName, "setVMOption", new Object[]{name, value},
          new String[]{String.class.getName(), String.class.getName()});
    } catch (Throwable ignore) {
      supported = false;
    }
  }

  @SneakyThrows
  public static void dumpHeap(@NotNull String filePath) {
    // the heap is dumped to a side file first and then moved to the requested path
    String mirrorFileName = filePath + ".mirror.hprof";
    ObjectName objectName = new ObjectName(DIAGNOSTIC_BEAN_NAME);
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    try {
      // Passing false asks for all objects, not only reachable ones.
      server.invoke(objectName, "dumpHeap", new Object[]{mirrorFileName, Boolean.FALSE},
          new String[]{String.class.getName(), boolean.class.getName()});
    } finally {
      // The move runs in finally, so it happens whenever the mirror file exists, whether or not
      // the dump call threw.
      File mirror = new File(mirrorFileName);
      if (mirror.exists()) {
        File target = new File(filePath);
        // ATOMIC_MOVE makes the file appear at the target path in one step; if the file system
        // cannot do that, Files.move throws, and @SneakyThrows lets checked exceptions pass
        // undeclared.
        Files.move(mirror.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE);
      }
    }
  }
}
