/*
 * Collects application-wide constants: file extensions, snapshot flag bits, event-table column
 * names, time and size units, a port range, dialog titles and platform facts read once from system
 * properties. The static block picks the home directory from ALVERO_HOME or user.home and chooses
 * the snapshot directory. Fields declared after that block read USER_HOME, and Java runs static
 * initializers top to bottom, so declaration order matters. SNAPSHOT_DIR is the only field that is
 * not final.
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
 * Always the plain user.home value, unaffected by ALVERO_HOME, unlike USER_HOME.
 */
public static final File USER_HOME_RAW = new File(Properties.user_home.valueNotNull());
/**
 * The ALVERO_HOME environment variable if it is set, otherwise {@link Properties#user_home}.
 */
public static final File USER_HOME;
/**
 * True only when ALVERO_HOME was read as a non-empty string; a getenv failure leaves it false.
 */
public static final boolean CUSTOM_USER_HOME;

static {
	String home = null;
	try {
		home = System.getenv("ALVERO_HOME");
	}
	catch (Throwable e) {
		// Suppress System.getenv exceptions on restricted Environments.
	}
	// An unset or empty ALVERO_HOME, or a getenv failure, all fall back to the user.home
	// property.
	CUSTOM_USER_HOME = !Strings.isNullOrEmpty(home);
	if (!CUSTOM_USER_HOME) {
		home = Properties.user_home.valueNotNull();
	}
	USER_HOME = new File(home);
	// The snapshot directory goes under USER_HOME on Windows, when ALVERO_HOME is set, or when
	// the home is an existing writable directory. Otherwise it falls back to /tmp. OS_WINDOWS is
	// assigned further down, so the OS is asked directly here.
	if (Os.getCurrent().isWindows() || CUSTOM_USER_HOME || USER_HOME.isDirectory() && USER_HOME.canWrite())
		SNAPSHOT_DIR = new File(USER_HOME, "Snapshots");
	else {
		// Example: on Linux with no ALVERO_HOME and a read-only home directory, snapshots go to
		// /tmp instead of a Snapshots folder under the home.
		SNAPSHOT_DIR = new File("/tmp");
	}
}

/**
 * Assigned only in the static block above; adding an initializer here would run after that block
 * and overwrite the chosen directory.
 */
public static File SNAPSHOT_DIR;
/**
 * Must stay below the static block, since USER_HOME is only assigned there; with a home of /home/u
 * this resolves to /home/u/.yjp.
 */
public static final File APP_SETTINGS_DIR = getAppHome(USER_HOME);
public static final @NotNull File PREFERRED_SNAPSHOT_DIR_FILE = new File(APP_SETTINGS_DIR, "snapshotdir.txt");
public static final @NotNull File YM_REPOSITORIES_DIR = new File(APP_SETTINGS_DIR, "repositories");

/**
 * Always appends the fixed name .yjp to the given directory, whatever the platform, so
 * PREFERRED_SNAPSHOT_DIR_FILE becomes /home/u/.yjp/snapshotdir.txt for a home of /home/u.
 */
public static @NotNull File getAppHome(@NotNull File userHome) {
	String appHome;
		appHome = ".yjp";
	return new File(userHome, appHome);
}

public static final @NotNull String OS = Properties.os_name.valueNotNull();
public static final boolean OS_LINUX = Os.getCurrent().isLinux();
public static final boolean OS_MAC = Os.getCurrent().isMac();
public static final boolean OS_WINDOWS = Os.getCurrent().isWindows();
public static final @NotNull String JAVA_VERSION = Properties.java_version.valueNotNull();
/**
 * See {@link JavaVersion#getJavaVersion(String)}.
 */
public static final int JAVA_VERSION_NUMBER = JavaVersion.getJavaVersion(JAVA_VERSION);
/**
 * Chosen from the OS flag rather than the line.separator property, so it depends on OS_WINDOWS
 * being declared earlier.
 */
public static final @NotNull String LINE_SEPARATOR = OS_WINDOWS ? "\r\n" : "\n";
public static final @NotNull String APP_SHORT_NAME = "AlveRo Java Profiler";
public static final @NotNull String APP_RELEASE_NAME = APP_SHORT_NAME + " 2025.3";
public static final String APP_FULL_NAME = APP_RELEASE_NAME + "-b134";
public static final String MESSAGE_DLG_TITLE = APP_FULL_NAME;
/**
 * The dialog titles reuse the full application name, prefixed with the kind of dialog.
 */
public static final String ERROR_DLG_TITLE = "Error - " + APP_FULL_NAME;
public static final String WARNING_DLG_TITLE = "Warning - " + APP_FULL_NAME;
public static final String INTERNAL_ERROR_DLG_TITLE = "Internal Error - " + APP_FULL_NAME;
public static final int DEFAULT_PORT_MIN = 10001;
public static final int DEFAULT_PORT_MAX = 10010;
/**
 * Evaluates to the range string "10001-10010".
 */
public static final String DEFAULT_PORTS = DEFAULT_PORT_MIN + "-" + DEFAULT_PORT_MAX;
public static final String NATIVE_METHOD_PREFIX = "$$YJP$$";

public static final String BUILD_TIME_STAMP = "202503241426";

/**
 * Each flag below is a distinct single bit, so flags combine with bitwise OR; for example, a heap
 * snapshot taken on shutdown is 1 | 32 = 33.
 */
public static final long SNAPSHOT_WITH_HEAP = 1;
public static final long SNAPSHOT_WITH_CPU_TRACING_RESULTS = 8;
public static final long SNAPSHOT_HPROF = 16L;
public static final long SNAPSHOT_ON_SHUTDOWN = 32L;
public static final long SNAPSHOT_OIDS_ARE_INDICES = 512L;
public static final long SNAPSHOT_ON_EVENT = 4096;
public static final long SNAPSHOT_EXTRACTED_PERFORMANCE = 8192;
public static final long SNAPSHOT_AGENT_ATTACHED = 16384;
public static final long SNAPSHOT_AGENT_LOADED_ON_START = 32768;

/**
 * The prefix of the agent thread names.
 */
public static final String AGENT_THREAD_PREFIX = "YJPAgent-";

public static final int COLUMN_TYPE_INT = 0;
public static final int COLUMN_TYPE_LONG = 1;
public static final int COLUMN_TYPE_STRING = 2;
public static final int COLUMN_TYPE_FOREIGN_KEY = 3;
public static final int COLUMN_TYPE_CLASS_NAME = 4;
public static final int COLUMN_TYPE_OBJECT = 5;

public static final String EVENT_TABLE_PREDEFINED_COLUMN_UPTIME_NS = "uptime_ns";
public static final String EVENT_TABLE_PREDEFINED_COLUMN_UPTIME_NS_END = EVENT_TABLE_PREDEFINED_COLUMN_UPTIME_NS + ".end";
public static final String EVENT_TABLE_PREDEFINED_COLUMN_EXCEPTION_STR = "exception_str";
public static final String EVENT_TABLE_PREDEFINED_COLUMN_THREAD = "thread";
public static final String EVENT_TABLE_PREDEFINED_COLUMN_STACKTRACE = "frame";
public static final String EVENT_TABLE_PREDEFINED_COLUMN_RESOURCE_OBJECT_ID = "resource_object_id";
public static final String EVENT_TABLE_PREDEFINED_COLUMN_RESOURCE_OBJECT_CLASS = "Class";

/**
 * The long literal makes the whole product long; the result is 1,000,000,000.
 */
public static final long NANOS_PER_SEC = 1000L * 1000 * 1000;
public static final long NANOS_PER_MILLISECOND = 1000 * 1000;
public static final long NANOS_PER_MICROSECOND = 1000;
public static final long MS_PER_DS = 100;
/**
 * 1024 * 1024 = 1,048,576 bytes.
 */
public static final int BYTES_IN_MB = 1024 * 1024;

public static final int UNDEFINED_LINE = 0;

public static final String LISTEN_ALL = "all";
public static final String LISTEN_LOCALHOST = "localhost";

/**
 * Case-sensitive substring match on the VM vendor property; either substring is enough, so a
 * vendor string such as "Eclipse OpenJ9" also counts.
 */
public static final boolean IS_IBM = Properties.java_vm_vendor.value("").contains("IBM") || Properties.java_vm_vendor.value("").contains("OpenJ9");

public static final int MIN_SUPPORTED_JDK_VERSION = 8;

public static final int MAX_SUPPORTED_JDK_VERSION = 24;
}
