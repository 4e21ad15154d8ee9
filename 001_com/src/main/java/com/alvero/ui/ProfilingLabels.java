/*
 * Stores profiler settings as plain key=value text in two files under AppPaths.SETTINGS_DIR, one
 * for tracing and one for sampling. Reads fall back to built-in presets (wall-clock adaptive for
 * tracing, CPU sampling for sampling) on any IOException, including a missing file. Writes create
 * the directory first and turn an IOException into IdeConnectionException.
 */
package com.alvero.ui;

import com.alvero.AppPaths;
import com.alvero.support.FileUtils;
import com.alvero.util.IdeConnectionException;
import com.alvero.annotations.NotNull;

import java.io.File;
import java.io.IOException;

public class ProfilingLabels {
	@NotNull
	private final static File TRACING_FILE = new File(AppPaths.SETTINGS_DIR, "tracing_2022.txt");
	@NotNull
	private final static File SAMPLING_FILE = new File(AppPaths.SETTINGS_DIR, "sampling_2022.txt");

	@NotNull
	private static final String WALL_TIME = "time=wall\n";
	@NotNull
	private static final String CPU_TIME = "time=cpu\n";

	@NotNull
	private static final String SAMPLING_SETTINGS = "sampling_period_ms=20\n" +
			"cpu_threshold_ms=10\n";

	/**
	 * Presets join a time mode line with a shared block, so the sampling and adaptive parameters
	 * match between the wall and CPU variants.
	 */
	@NotNull
	public static final String CPU_SAMPLING = CPU_TIME + SAMPLING_SETTINGS;
	@NotNull
	public static final String WALL_SAMPLING = WALL_TIME + SAMPLING_SETTINGS;

	@NotNull
	private static final String ADAPTIVE_SETTINGS = "adaptive=true\n" +
			"adaptive_min_method_invocation_count=20000\n" +
			"adaptive_max_average_method_time_ns=1000\n" +
			"adaptive_min_method_time_percent=0.1\n";

	@NotNull
	public static final String WALL_ADAPTIVE = WALL_TIME + ADAPTIVE_SETTINGS;

	@NotNull
	public static final String CPU_ADAPTIVE = CPU_TIME + ADAPTIVE_SETTINGS;

	@NotNull
	public static String getTracingSettings() {
		String settings = readSettings(TRACING_FILE, ProfilingLabels.WALL_ADAPTIVE);
		// Text with no filter= anywhere is returned exactly as read.
		if (!settings.contains("filter="))
			return settings;


		StringBuilder sb = new StringBuilder();
		// Kept lines are re-joined with a newline after each, so the result always ends with one
		// even if the file did not.
		for (String line : settings.split("\n")) {
			// drop filter lines and their header comments
			if (line.startsWith("filter=")
					|| line.startsWith("# The following filter(s) will be applied in runtime.")
					|| line.startsWith("# Don't edit the text below: use \"Settings | Filters\" instead."))
				continue;

			sb.append(line);
			sb.append("\n");
		}

		return sb.toString();
	}

	@NotNull
	public static String getSamplingSettings() {
		return readSettings(SAMPLING_FILE, CPU_SAMPLING);
	}

	@NotNull
	private static String readSettings(@NotNull File file, @NotNull String def) {
		try {
			return FileUtils.readText(file);
		} catch (IOException e) {
			return def;
		}
	}

	public static void writeTracingSettings(@NotNull String settings) {
		writeSettings(settings, TRACING_FILE);
	}

	public static void writeSamplingSettings(@NotNull String settings) {
		writeSettings(settings, SAMPLING_FILE);
	}

	private static void writeSettings(@NotNull String settings, @NotNull File file) {
		FileUtils.ensureDirectory(AppPaths.SETTINGS_DIR);
		try {
			FileUtils.writeText(file, settings);
		} catch (IOException e) {
			throw new IdeConnectionException("Cannot write " + file.getAbsoluteFile(), e);
		}
	}
}
