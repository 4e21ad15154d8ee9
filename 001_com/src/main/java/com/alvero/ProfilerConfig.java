package com.alvero;

import com.alvero.annotations.NotNull;
import com.alvero.support.JavaVersions;
import com.alvero.support.Platform;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;

import java.io.File;

/**
 * Static configuration (depends only on environment variable
 * and system properties).
 */
public final class ProfilerConfig {
    public static final String SNAPSHOT_EXTENSION = ".snapshot";
    public static final String HPROF_EXTENSION = ".hprof";
    public static final String PHD_EXTENSION = ".phd";
    public static final String JFR_EXTENSION = ".jfr";
    public static final String HEAPSNAPSHOT_EXTENSION = ".heapsnapshot";
    public static final String LOG_EXTENSION = ".log";
    public static final File defaultHome = new File(SystemProperties.HOME_DIR.value());

    public static final File homeDir;
    public static final boolean homeFromEnv;
    public static File snapshotDir;

    @NotNull
    public static final String platformId;
    public static final boolean isMacOs;
    public static final boolean isLinux;
    public static final boolean isWindows;
    /**
     * What the desktop integration wizard asks AgentOptions.getProfiles for: the server profiles
     * with the Tomcat and TomEE ones (the console setup asks without them).
     */
    public static final boolean PLATFORM = true;

    @NotNull public static final String javaVersion = SystemProperties.JAVA_VERSION.value();
    public static final int javaMajorVersion;

    @NotNull public static final String lineSeparator;

    static {
        File fileTmp;
        String home = null;
        try {
            home = System.getenv("ALVERO_HOME");
        } catch (Throwable ignored) {}
        // An empty ALVERO_HOME counts as unset; a SecurityException from getenv also leaves it
        // unset.
        homeFromEnv = !Strings.isEmpty(home);
        if (!homeFromEnv) {
            home = SystemProperties.HOME_DIR.value();
        }
        fileTmp = new File(home);
        homeDir = fileTmp;

        // Outside Windows, fall back to /tmp when the home directory is not writable
        if (Platform.getInstance().isWindows() || homeFromEnv || (fileTmp.isDirectory() && fileTmp.canWrite())) {
            snapshotDir = new File(homeDir, "Snapshots");
        } else {
            snapshotDir = new File("/tmp");
        }

        platformId = SystemProperties.PLATFORM_ID.value();
        isMacOs = Platform.getInstance().isMacOs();
        isLinux = Platform.getInstance().isLinux();
        isWindows = Platform.getInstance().isWindows();

        javaMajorVersion = JavaVersions.parseMajorVersion(javaVersion);

        // Chosen from the platform rather than read from line.separator.
        lineSeparator = isWindows ? "\r\n" : "\n";

        // A missing VM name becomes "", which makes IS_IBM_OR_J9 false.
        String vmName = SystemProperties.VM_NAME.valueOr("");
        IS_IBM_OR_J9 = vmName.contains("IBM") || vmName.contains("OpenJ9");
    }

    /**
     * Port range.
     */
    public static final int PORT_RANGE_START = 10001;
    /**
     * Must stay in step with PORT_RANGE_START and the PORT_RANGE string.
     */
    public static final int PORT_RANGE_END = 10010;

    public static final String PORT_RANGE = "10001-10010";

    public static final String MARKER = "$$YJP$$";

    public static final int
        STATE_0 = 0,
        STATE_1 = 1,
        STATE_2 = 2,
        STATE_3 = 3,
        STATE_4 = 4,
        STATE_5 = 5;

    public static final String UPTIME_NS_KEY = "uptime_ns";
    public static final String UPTIME_END_KEY = UPTIME_NS_KEY + ".end";

    public static final String EXCEPTION_KEY = "exception_str";

    public static final String THREAD_KEY = "thread";
    public static final String FRAME_KEY = "frame";

    public static final String RESOURCE_OBJECT_ID_KEY = "resource_object_id";
    public static final String CLASS_KEY = "Class";

    /**
     * 16 * 64 * 1024 = 1,048,576 bytes.
     */
    public static final int BUFFER_SIZE = 16 * 64 * 1024;
    public static final int ZERO_VALUE = 0;

    public static final String ALL = "all";

    public static final String LOCALHOST = "localhost";

    /**
     * True when the VM name mentions IBM or OpenJ9.
     */
    public static final boolean IS_IBM_OR_J9;

    /**
     * The same as isMacOs, under the names some callers use.
     */
    public static final boolean isMac = isMacOs;
    public static final boolean isMacOS = isMacOs;

    public static final int ID_SIZE_BYTES = 8;

    public static final int CONSTANT_26 = 26;
}
