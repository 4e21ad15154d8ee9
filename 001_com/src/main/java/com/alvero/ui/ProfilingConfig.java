/*
 * Reads and writes two agent profiling configuration texts, a wall-time tracing file and a CPU
 * sampling file, whose locations come from AgentSettings. A read that fails with IOException
 * yields the built-in default text for that mode instead, while a failed write surfaces as an
 * unchecked FileAccessException. Wall configs are returned with their filter lines, and the two
 * comment lines that introduce them, removed.
 */
package com.alvero.ui;

import com.alvero.AgentSettings;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class ProfilingConfig {
    private static final String WALL_TIME = "time=wall\n";
    private static final String CPU_TIME = "time=cpu\n";

    private static final String SAMPLING_DEFAULTS = "sampling_period_ms=20\n"
                                                  + "cpu_threshold_ms=10\n";

    /**
     * Each constant is a set of key=value lines, each ending with a newline; the time line selects
     * wall or CPU time and the remaining lines are shared defaults.
     */
    public static final String CPU_SAMPLING = CPU_TIME + SAMPLING_DEFAULTS;
    public static final String WALL_SAMPLING = WALL_TIME + SAMPLING_DEFAULTS;

    private static final String ADAPTIVE_DEFAULTS = "adaptive=true\n"
                                                  + "adaptive_min_method_invocation_count=20000\n"
                                                  + "adaptive_max_average_method_time_ns=1000\n"
                                                  + "adaptive_min_method_time_percent=0.1\n";

    public static final String WALL_ADAPTIVE = WALL_TIME + ADAPTIVE_DEFAULTS;
    public static final String CPU_ADAPTIVE = CPU_TIME + ADAPTIVE_DEFAULTS;

    @NotNull
    public static String readWallConfig() {
        // When the tracing file cannot be read, the adaptive wall-time defaults are used; they
        // contain no filter line, so the stripping below is skipped.
        String result = readFileOrDefault(AgentSettings.tracingFile, WALL_ADAPTIVE);

        String filterToken = "filter=";
        if (result.contains(filterToken)) {
            StringBuilder b = new StringBuilder();
            final String comment1 = "# The following filter(s) will be applied in runtime.";
            final String comment2 = "# Don't edit the text below: use \"Settings | Filters\" instead.";
            // Each kept line gets its own newline, and blank lines in the middle are kept, while
            // split drops trailing empty lines. For example, "time=wall\nfilter=a\n" becomes
            // "time=wall\n".
            for (String line : result.split("\n")) {
                if (!line.startsWith(filterToken) && !line.startsWith(comment1) && !line.startsWith(comment2)) {
                    b.append(line).append("\n");
                }
            }
            result = b.toString();
        }
        return result;
    }

    @NotNull
    public static String readCpuConfig() {
        return readFileOrDefault(AgentSettings.samplingFile, CPU_SAMPLING);
    }

    @NotNull
    private static String readFileOrDefault(@NotNull File file, @NotNull String def) {
        String r;
        try {
            r = FileUtils.readText(file);
        } catch (IOException e) {
            r = def;
        }
        return r;
    }

    public static void writeWallConfig(@NotNull String config) {
        writeFile(config, AgentSettings.tracingFile);
    }

    public static void writeCpuConfig(@NotNull String config) {
        writeFile(config, AgentSettings.samplingFile);
    }

    private static void writeFile(@NotNull String config, @NotNull File file) {
        // The config directory is created first if needed. An IOException from the write is
        // rethrown unchecked, with the file's absolute path in the message.
        FileUtils.ensureDirectory(AgentSettings.configDir);
        try {
            FileUtils.writeText(file, config);
        } catch (IOException e) {
            throw new FileAccessException("Cannot write " + file.getAbsoluteFile(), e);
        }
    }

}
