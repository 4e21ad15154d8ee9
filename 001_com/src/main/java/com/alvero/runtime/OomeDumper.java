/*
 * Reads and switches on the HotSpot HeapDumpOnOutOfMemoryError option and writes heap dumps, all
 * through the HotSpotDiagnostic bean on the platform MBean server. A static flag, ourBeanExists,
 * starts true and is cleared by any failed read or write of the option, or by a value other than
 * "true" or "false". After that, getStatus returns -1 and enable does nothing. dumpHeap writes to
 * a side file first and moves it into place afterwards.
 */
package com.alvero.runtime;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.openmbean.CompositeDataSupport;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class OomeDumper {
  @NotNull
  private static final String OBJECT_NAME = "com.sun.management:type=HotSpotDiagnostic";
  @NotNull
  private static final String OPTION_HEAP_DUMP_ON_OOM = "HeapDumpOnOutOfMemoryError";
  /**
   * Not volatile and never set back to true, so one failure turns off getStatus and enable for the
   * rest of the run.
   */
  private static boolean ourBeanExists = true;

  /**
   * @return 1 if heap dump on OOME is enabled, 0 if disabled, -1 if unknown
   */
  public static int getStatus() {
    if (!ourBeanExists) return -1;
    String value = getVMOption(OPTION_HEAP_DUMP_ON_OOM);
    if ("true".equals(value)) return 1;
    if ("false".equals(value)) return 0;
    // Null from a failed lookup, or any other unexpected text, is taken to mean the bean is
    // unusable.
    ourBeanExists = false;
    return -1;
  }

  public static void enable() {
    if (!ourBeanExists) return;
    setVMOption(OPTION_HEAP_DUMP_ON_OOM, "true");
  }

  @Nullable
  private static String getVMOption(String name) {
    try {
      final MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
      final ObjectName objectName = new ObjectName(OBJECT_NAME);
      // The reply is composite data whose "value" item holds the option's current setting as a
      // string.
      CompositeDataSupport result = (CompositeDataSupport) mBeanServer.invoke(objectName,
                                                                             "getVMOption",
                                                                             new Object[]{name},
                                                                             new String[]{String.class.getName()});
      return (String) result.get("value");
    } catch (Throwable ignore) {
      // Any error here, such as a missing bean or a failed cast, is swallowed; the flag is cleared
      // so later calls stop trying.
      ourBeanExists = false;
    }
    return null;
  }

  private static void setVMOption(String name, String value) {
    try {
      final ObjectName objectName = new ObjectName(OBJECT_NAME);

      final MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
      mBeanServer.invoke(objectName,
                         "setVMOption",
                         new Object[]{name, value},
                         new String[]{String.class.getName(), String.class.getName()});
    } catch (Throwable ignore) {
      ourBeanExists = false;
    }
  }

  public static void dumpHeap(String fileName) throws IOException, InstanceNotFoundException, MBeanException, MalformedObjectNameException, ReflectionException {
    // For example, heap.hprof is first written as heap.hprof.mirror.hprof.
    String mirror = fileName + ".mirror.hprof";
    ObjectName objName = new ObjectName("com.sun.management:type=HotSpotDiagnostic");
    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    try {
      // Passing false for the live argument dumps all objects, not only reachable ones.
      server.invoke(objName, "dumpHeap", new Object[]{mirror, Boolean.FALSE}, new String[]{String.class.getName(), boolean.class.getName()});
    } finally {
      // Runs even if dumpHeap throws. Any side file that exists is moved to fileName in one step;
      // ATOMIC_MOVE makes Files.move throw if the file system cannot move atomically.
      File tmpFile = new File(mirror);
      if (tmpFile.exists()) {
        File file = new File(fileName);
        Files.move(tmpFile.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
      }
    }
  }
}
