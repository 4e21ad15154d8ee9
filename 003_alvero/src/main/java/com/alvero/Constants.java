/*
 * Holds process-wide constants for the profiler: file extensions, product titles, a port range,
 * snapshot flag bits, event-table column names and time units, plus values worked out once at
 * class load. The worked-out values come from system properties, one environment variable and the
 * detected operating system. They are set in a static block in a fixed order, because each
 * directory depends on the user home chosen before it. Every field is final except SNAPSHOT_DIR,
 * so all other values stay fixed for the life of the JVM once the class is initialized.
 */
package com.alvero;

import com.alvero.annotations.NotNull;
import com.alvero.util.JavaVersion;
import com.alvero.util.Os;
import com.alvero.util.Properties;
import com.alvero.util.Strings;

import java.io.File;

public final class Constants {
  public static final boolean Y_YNP = false;
  public static final boolean Y_YM = false;
  public static final boolean Y_YJS = false;
  public static final boolean Y_YCB = false;
  public static final boolean Y_YJP = true;

  public static final boolean EAP = false;

  public static final String SNAPSHOT_FILE_EXTENSION = ".snapshot";
  public static final String HPROF_FILE_EXTENSION = ".hprof";
  public static final String PHD_FILE_EXTENSION = ".phd";
  public static final String JFR_FILE_EXTENSION = ".jfr";
  public static final String JS_SNAPSHOT_FILE_EXTENSION = ".heapsnapshot";
  public static final String LOG_FILE_EXTENSION = ".log";

  /**
   * Set from Properties.user_home before the static block runs, since static initializers execute
   * in textual order; unlike USER_HOME it never takes the environment override.
   */
  public static final File USER_HOME_RAW = new File(Properties.user_home.valueNotNull());
  /**
   * Holds either the ALVERO_HOME value or the same property USER_HOME_RAW uses, chosen in the
   * static block.
   */
  public static final File USER_HOME;

  public static final boolean CUSTOM_USER_HOME;

  /**
   * Unlike the other directory fields it is not final, so code elsewhere may reassign it after
   * class initialization.
   */
  public static File SNAPSHOT_DIR; // Non-final
  public static final File APP_SETTINGS_DIR;
  public static final @NotNull File PREFERRED_SNAPSHOT_DIR_FILE;
  public static final @NotNull File YM_REPOSITORIES_DIR;

  public static final @NotNull String OS;
  public static final boolean OS_LINUX;
  public static final boolean OS_MAC;
  public static final boolean OS_WINDOWS;

  public static final @NotNull String JAVA_VERSION;
  public static final int JAVA_VERSION_NUMBER;

  public static final @NotNull String LINE_SEPARATOR;

  public static final @NotNull String APP_SHORT_NAME = "AlveRo Java Profiler";
  public static final @NotNull String APP_RELEASE_NAME = "AlveRo Java Profiler 2025.3";
  public static final String APP_FULL_NAME = "AlveRo Java Profiler 2025.3-b135";
  public static final String MESSAGE_DLG_TITLE = "AlveRo Java Profiler 2025.3-b135";
  public static final String ERROR_DLG_TITLE = "Error - AlveRo Java Profiler 2025.3-b135";
  public static final String WARNING_DLG_TITLE = "Warning - AlveRo Java Profiler 2025.3-b135";
  public static final String INTERNAL_ERROR_DLG_TITLE = "Internal Error - AlveRo Java Profiler 2025.3-b135";

  /**
   * DEFAULT_PORTS spells out the same range as DEFAULT_PORT_MIN and DEFAULT_PORT_MAX, so a change
   * to either bound must be repeated in the string.
   */
  public static final int DEFAULT_PORT_MIN = 10001;
  public static final int DEFAULT_PORT_MAX = 10010;
  public static final String DEFAULT_PORTS = "10001-10010";

  public static final String NATIVE_METHOD_PREFIX = "$$YJP$$";

  public static final String BUILD_TIME_STAMP = "202504111350";

  /**
   * Each mask is a single bit, so several can be OR-ed into one long and tested with (flags &
   * mask) != 0; e.g. SNAPSHOT_WITH_HEAP | SNAPSHOT_ON_SHUTDOWN gives 0x0021.
   */
  public static final long SNAPSHOT_WITH_HEAP = 0x0001L;
  public static final long SNAPSHOT_WITH_CPU_TRACING_RESULTS = 0x0008L;
  public static final long SNAPSHOT_HPROF = 0x0010L;
  public static final long SNAPSHOT_ON_SHUTDOWN = 0x0020L;
  public static final long SNAPSHOT_OIDS_ARE_INDICES = 0x0200L;
  public static final long SNAPSHOT_ON_EVENT = 0x1000L;  
  public static final long SNAPSHOT_EXTRACTED_PERFORMANCE = 0x2000L;
  public static final long SNAPSHOT_AGENT_ATTACHED = 0x4000L;
  public static final long SNAPSHOT_AGENT_LOADED_ON_START = 0x8000L;

  public static final String AGENT_THREAD_PREFIX = "YJPAgent-";

  /**
   * Distinct consecutive codes from 0 to 5, one per column kind.
   */
  public static final int COLUMN_TYPE_INT = 0;
  public static final int COLUMN_TYPE_LONG = 1;
  public static final int COLUMN_TYPE_STRING = 2;
  public static final int COLUMN_TYPE_FOREIGN_KEY = 3;
  public static final int COLUMN_TYPE_CLASS_NAME = 4;
  public static final int COLUMN_TYPE_OBJECT = 5;

  public static final String EVENT_TABLE_PREDEFINED_COLUMN_UPTIME_NS = "uptime_ns";
  public static final String EVENT_TABLE_PREDEFINED_COLUMN_UPTIME_NS_END = "uptime_ns.end";
  public static final String EVENT_TABLE_PREDEFINED_COLUMN_EXCEPTION_STR = "exception_str";
  public static final String EVENT_TABLE_PREDEFINED_COLUMN_THREAD = "thread";
  public static final String EVENT_TABLE_PREDEFINED_COLUMN_STACKTRACE = "frame";
  public static final String EVENT_TABLE_PREDEFINED_COLUMN_RESOURCE_OBJECT_ID = "resource_object_id";
  public static final String EVENT_TABLE_PREDEFINED_COLUMN_RESOURCE_OBJECT_CLASS = "Class";

  /**
   * Declared long so that products stay in 64 bits: 3 * NANOS_PER_SEC is 3,000,000,000, which
   * would overflow an int.
   */
  public static final long NANOS_PER_SEC = 1000000000;
  public static final long NANOS_PER_MILLISECOND = 1000000;
  public static final long NANOS_PER_MICROSECOND = 1000; 
  public static final long MS_PER_DS = 100;

  /**
   * Equals 1,048,576, so dividing a byte count by it yields whole megabytes.
   */
  public static final int BYTES_IN_MB = 1024 * 1024;

  public static final int UNDEFINED_LINE = 0;

  public static final String LISTEN_ALL = "all"; // NON-NLS
  public static final String LISTEN_LOCALHOST = "localhost"; // NON-NLS

  /** Whether the JVM by IBM/OpenJ9 is used */
  public static final boolean IS_IBM;

  public static final int MIN_SUPPORTED_JDK_VERSION = 8;
  public static final int MAX_SUPPORTED_JDK_VERSION = 24;

  static {
    // Determine custom user home directory if any.
    String customUserHomeStr = null;
    // getenv can throw under a restrictive security manager; any Throwable is swallowed and leaves
    // the value null, which counts as no custom home.
    try {
      customUserHomeStr = System.getenv("ALVERO_HOME");
    }
    catch (Throwable e) {
      // ignore
    }
    // Only a non-null, non-empty value counts, so an ALVERO_HOME set to an empty string falls back
    // to the property.
    CUSTOM_USER_HOME = !Strings.isNullOrEmpty(customUserHomeStr);
    final String userHomeStr = CUSTOM_USER_HOME ? customUserHomeStr : Properties.user_home.valueNotNull();
    USER_HOME = new File(userHomeStr);

    // OS_WINDOWS is not yet initialized here, so ask the OS directly
    if (Os.getCurrent().isWindows() || CUSTOM_USER_HOME || (USER_HOME.isDirectory() && USER_HOME.canWrite())) {
      // Windows or a custom home always selects USER_HOME/Snapshots without checking writability;
      // otherwise the home must be an existing writable directory. For example, on Linux with no
      // ALVERO_HOME and a read-only home, snapshots go to /tmp.
      SNAPSHOT_DIR = new File(USER_HOME, "Snapshots");
    } else {
      SNAPSHOT_DIR = new File("/tmp");
    }

    // Must follow the USER_HOME assignment, and the two files below depend on this directory in
    // turn.
    APP_SETTINGS_DIR = getAppHome(USER_HOME);

    PREFERRED_SNAPSHOT_DIR_FILE = new File(APP_SETTINGS_DIR, "snapshotdir.txt");
    YM_REPOSITORIES_DIR = new File(APP_SETTINGS_DIR, "repositories");

    OS = Properties.os_name.valueNotNull();
    OS_LINUX = Os.getCurrent().isLinux();
    OS_MAC = Os.getCurrent().isMac();
    OS_WINDOWS = Os.getCurrent().isWindows();

    JAVA_VERSION = Properties.java_version.valueNotNull();
    JAVA_VERSION_NUMBER = JavaVersion.getJavaVersion(JAVA_VERSION);

    // Chosen from the OS flag rather than the line.separator property, so it has to come after
    // OS_WINDOWS is assigned.
    LINE_SEPARATOR = OS_WINDOWS ? "\r\n" : "\n";

    // Detect IBM-compatible JVMs by vendor.
    final String vmVendor = Properties.java_vm_vendor.value("");
    // The "" default means contains never sees null when the vendor property is absent; the match
    // is a case-sensitive substring test.
    IS_IBM = vmVendor.contains("IBM") || vmVendor.contains("OpenJ9");
  }

  /**
   * Builds the settings path as a fixed child name under the given home without touching the disk;
   * it takes the home as a parameter so callers can compute it for a home other than USER_HOME.
   */
  public static @NotNull File getAppHome(final @NotNull File userHome) {
    String appHome = ".yjp";
    return new File(userHome, appHome);
  }
}
