/*
 * Central holder of build switches, file extensions, display titles, numeric constants and
 * per-user paths, most of them fixed once when the class initializes. The static block reads the
 * ALVERO_HOME environment variable, falls back to the home-directory system property, then picks a
 * snapshot directory and derives the hidden settings directory and the fixed files inside it.
 * Platform flags come from Platform.getInstance(), the OS code from JavaInspector, and the
 * IBM/OpenJ9 check from the VM name property. The block assigns fields in sequence, so a field
 * read before its own assignment still holds its default.
 */
package com.alvero;

import com.alvero.util2.JavaInspector;
import com.alvero.support.Platform;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class AgentSettings {
  public static final boolean enableDebugChecks = false;
  public static final boolean enableTestMode = false;

  public static final boolean enableInternalAlerts = false;
  public static final boolean enableExperimental = false;
  public static final boolean enableUpdates = true;
  public static final boolean enableLegacyMode = false;

  public static final String SNAPSHOT_EXTENSION = ".snapshot";
  public static final String HPROF_EXTENSION = ".hprof";
  public static final String PHD_EXTENSION = ".phd";
  public static final String JFR_EXTENSION = ".jfr";
  public static final String HEAP_SNAPSHOT_EXTENSION = ".heapsnapshot";
  public static final String LOG_EXTENSION = ".log";

  /**
   * Built from the same home-directory property that yjpHome falls back to, so the two are equal
   * unless ALVERO_HOME is set.
   */
  public static final File defaultHomeDir = new File(SystemProperties.HOME_DIR.value());
  /**
   * ALVERO_HOME when it is set and non-empty, otherwise the home-directory system property.
   */
  public static final File yjpHome;
  /**
   * True only when ALVERO_HOME was read and non-empty; a throwable from getenv leaves the value
   * null, so this stays false.
   */
  public static final boolean homeFromEnv;

  /**
   * Unlike the other paths this one is not final, so any code can replace the directory chosen in
   * the static block.
   */
  public static File snapshotDir;
  public static final File yjpDir;

  @NotNull
  public static final File tracingFile;

  @NotNull
  public static final File samplingFile;

  @NotNull
  public static final File snapshotDirFile;

  @NotNull
  public static final File deadlockIgnoreFile;

  @NotNull
  public static final File repositoriesDir;

  @NotNull
  public static final String hostVersionInfo;

  public static final boolean flagOne;

  public static final boolean flagTwo;

  public static final boolean flagThree;

  /** The settings directory (yjpDir), under the names its callers use. */
  @NotNull
  public static final File settingsDir;

  @NotNull
  public static final File configDir;

  public static final boolean isMac;

  public static final boolean isMacOS;

  public static final boolean isWindows;

  /** Set on macOS (flagOne). */
  public static final boolean platformFlag;

  @NotNull
  public static final String osName;

  public static final int osCode;

  /**
   * CRLF when flagThree (the Windows check) is set, LF otherwise; it does not read the
   * line.separator property.
   */
  @NotNull
  public static final String lineSeparator;

  @NotNull
  public static final String PRODUCT_NAME = "Acme Java Profiler";

  @NotNull
  public static final String PRODUCT_NAME_VERSION = "Acme Java Profiler 2024.9";

  public static final String FULL_TITLE = "Acme Java Profiler 2024.9-b159";

  public static final String BUILD_TITLE = FULL_TITLE;

  public static final String ERROR_TITLE = "Error - " + FULL_TITLE;

  public static final String WARNING_TITLE = "Warning - " + FULL_TITLE;

  public static final String INTERNAL_ERROR_TITLE = "Internal Error - " + FULL_TITLE;

  /**
   * PORT_RANGE is a separate literal, so changing either bound means editing it too; the range
   * holds 10010 - 10001 + 1 = 10 ports.
   */
  public static final int PORT_MIN = 10001;

  public static final int PORT_MAX = 10010;

  public static final String PORT_RANGE = "10001-10010";

  public static final String MARKER = "$$YJP$$";

  public static final String BUILD_ID = "202410281348";

  /**
   * Each FLAG value is a distinct power of two (bits 0, 3, 4, 5, 9, 12, 13, 14 and 15), so they
   * can be OR-ed into one long mask without overlap.
   */
  public static final long FLAG_1 = 1;

  public static final long FLAG_8 = 8;

  public static final long FLAG_16 = 16;

  public static final long FLAG_32 = 32;

  public static final long FLAG_512 = 512;

  public static final long FLAG_4096 = 4096;

  public static final long FLAG_8192 = 8192;

  public static final long FLAG_16384 = 16384;

  public static final long FLAG_32768 = 32768;

  public static final String THREAD_NAME_PREFIX = "YJPAgent-";

  public static final int KIND_0 = 0;

  public static final int KIND_1 = 1;

  public static final int KIND_2 = 2;

  public static final int KIND_3 = 3;

  public static final int KIND_4 = 4;

  public static final int KIND_5 = 5;

  public static final String UPTIME_NS_KEY = "uptime_ns";

  public static final String UPTIME_END_KEY = "uptime_ns.end";

  public static final String EXCEPTION_KEY = "exception_str";

  public static final String THREAD_KEY = "thread";

  public static final String FRAME_KEY = "frame";

  public static final String RESOURCE_ID_KEY = "resource_object_id";

  public static final String CLASS_KEY = "Class";

  public static final long NANOS_PER_SECOND = 1_000_000_000L;

  /**
   * Integer division by these truncates: 2_500_000 ns / NANOS_PER_MILLI gives 2 ms.
   */
  public static final long NANOS_PER_MILLI = 1_000_000;

  public static final long NANOS_PER_MICRO = 1_000;

  public static final long NANOS_PER_TICK = 100;

  /**
   * 1024 * 1024 = 1,048,576 bytes.
   */
  public static final int BUFFER_SIZE = 1024 * 1024;

  public static final int NONE = 0;

  public static final String ALL_KEY = "all";

  public static final String LOCAL_HOST = "localhost";

  public static final boolean isIbmOrOpenJ9;

  public static final int SLOT_SIZE = 8;

  public static final int DEFAULT_LIMIT = 23;

  static {
    // A throwable from getenv is swallowed so class initialization cannot fail here; the null it
    // leaves sends control to the property fallback.
    String yjpHomeProperty = null;
    try {
      yjpHomeProperty = System.getenv("ALVERO_HOME");
    } catch (Throwable ignored) {
    }
    homeFromEnv = !StringUtils.isEmpty(yjpHomeProperty);
    if (! homeFromEnv) {
      yjpHomeProperty = SystemProperties.HOME_DIR.value();
    }
    yjpHome = new File(yjpHomeProperty);
    // flagThree is not assigned yet at this point, so it reads as false
    if (AgentSettings.flagThree || homeFromEnv || (yjpHome.isDirectory() && yjpHome.canWrite())) {
      // Home from the environment is used even when it is not a writable directory; a home taken
      // from the property must be an existing writable directory, or snapshots go to the fixed
      // /tmp path.
      snapshotDir = new File(yjpHome, "Snapshots");
    } else {
      snapshotDir = new File("/tmp");
    }
    yjpDir = yjpDirOf(yjpHome);
    settingsDir = yjpDir;
    configDir = yjpDir;
    // Every per-user file below sits in yjpDir, so a different home moves all of them together.
    tracingFile = new File(yjpDir, "tracing_2022.txt");
    samplingFile = new File(yjpDir, "sampling_2022.txt");
    snapshotDirFile = new File(yjpDir, "snapshotdir.txt");
    deadlockIgnoreFile = new File(yjpDir, "deadlock_ignore_list.json");
    repositoriesDir = new File(yjpDir, "repositories");
    {
      String descriptionProperty = SystemProperties.HOST_VERSION_INFO.value();
      hostVersionInfo = descriptionProperty;
    }
    // These three flags must be set before the lines below copy them; isMac, isWindows and
    // lineSeparator read them, and moving those lines earlier would see false.
    flagOne = Platform.getInstance().flagOne();
    flagTwo = Platform.getInstance().flagTwo();
    flagThree = Platform.getInstance().isWindows();
    isMac = flagOne;
    isMacOS = flagOne;
    isWindows = flagThree;
    platformFlag = flagOne;
    osName = SystemProperties.OS_NAME.value();
    osCode = JavaInspector.osCodeOf(osName);
    lineSeparator = flagThree ? "\r\n" : "\n";
    {
      // valueOr supplies a fallback when the property is absent, and that fallback contains
      // neither marker, so the flag ends false; the match is case-sensitive.
      String vmName = SystemProperties.VM_NAME.valueOr("");
      isIbmOrOpenJ9 = vmName.contains("IBM") || vmName.contains("OpenJ9");
    }
  }

  /**
   * Checks the argument explicitly, since the annotation alone does not stop null at run time,
   * then returns the .yjp child of the given home without creating it.
   */
  @NotNull
  public static File yjpDirOf(@NotNull File yjpHome) {
    if (yjpHome == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return new File(yjpHome, ".yjp");
  }
}
