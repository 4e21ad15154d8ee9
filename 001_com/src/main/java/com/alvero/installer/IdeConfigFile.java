/*
 * Reads and writes a line-based key=value text file that records, for each supported CPU
 * architecture, an agent path, plus the plugin IDE, plugin version, profiler directory and an
 * optional profiler GUID. load parses CONFIG_FILE into an instance and returns null when the file
 * cannot be read or lacks any agent path or profiler-dir entry. save writes the agent paths and
 * the plugin and directory entries back to the same file. getAgentTypes builds on load and caches
 * the set of architectures once, falling back to the detected one.
 */
package com.alvero.installer;

import com.alvero.SnapshotPaths;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.CpuArch;
import com.alvero.support.FileUtils;
import com.alvero.support.Strings;
import com.alvero.support.Utils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class IdeConfigFile {
  /**
   * Current config file name, which both load and save use.
   */
  @NotNull public static final File CONFIG_FILE = new File(SnapshotPaths.YJP_DIR, "ide2026_3.txt");
  /**
   * Config file names of earlier layouts, all in the same directory as CONFIG_FILE.
   */
  @NotNull public static final File[] LEGACY_CONFIG_FILES = new File[]{
      new File(SnapshotPaths.YJP_DIR, "ide2014.txt"),
      new File(SnapshotPaths.YJP_DIR, "ide2019_1.txt"),
      new File(SnapshotPaths.YJP_DIR, "ide2019_2.txt"),
      new File(SnapshotPaths.YJP_DIR, "ide2020_7.txt"),
      new File(SnapshotPaths.YJP_DIR, "ide2020_9.txt"),
      new File(SnapshotPaths.YJP_DIR, "ide2021_3.txt"),
      new File(SnapshotPaths.YJP_DIR, "ide2021_11.txt"),
      new File(SnapshotPaths.YJP_DIR, "ide2022_3.txt"),
      new File(SnapshotPaths.YJP_DIR, "ide2022_9.txt"),
      new File(SnapshotPaths.YJP_DIR, "ide2023_5.txt"),
      new File(SnapshotPaths.YJP_DIR, "ide2023_9.txt"),
      new File(SnapshotPaths.YJP_DIR, "ide2024_3.txt"),
      new File(SnapshotPaths.YJP_DIR, "ide2024_9.txt"),
      new File(SnapshotPaths.YJP_DIR, "ide2025_3.txt"),
      new File(SnapshotPaths.YJP_DIR, "ide2025_9.txt")
  };
  private static final String PLUGIN_IDE_KEY = "plugin-ide";
  private static final String PLUGIN_VERSION_KEY = "plugin-version";
  private static final String PROFILER_GUID_KEY = "profiler-guid";
  private static final String AGENT_PATH_PREFIX = "agent-path.";
  private static final String PROFILER_DIR_KEY = "profiler-dir";
  /**
   * Agent path per architecture; when built by load, its iteration order follows
   * CpuArch.supported(), and save writes entries in this order.
   */
  @NotNull private final Map<CpuArch, String> paths;
  @NotNull public final String pluginIde;
  @NotNull public final String pluginVersion;
  @NotNull public final String profilerDir;
  /**
   * Null when the file had no profiler-guid entry.
   */
  @Nullable2 private final String profilerGuid;

  /**
   * Filled on the first getAgentTypes call and reused afterwards; nothing in this class resets it.
   */
  private static @Nullable2 CpuArch[] cachedAgentTypes;

  public IdeConfigFile(
      @NotNull Map<CpuArch, String> paths,
      @NotNull String pluginIde,
      @NotNull String pluginVersion,
      @NotNull String profilerDir,
      @Nullable2 String profilerGuid
  ) {
    this.paths = paths;
    this.pluginIde = pluginIde;
    this.pluginVersion = pluginVersion;
    this.profilerDir = profilerDir;
    this.profilerGuid = profilerGuid;
  }

  public @NotNull Map<? extends CpuArch, ? extends String> getPaths() {
    return this.paths;
  }

  /**
   * Only valid when a profiler-guid entry was loaded or passed in; the null case goes to
   * Preconditions2.requireNonNull.
   */
  public @NotNull String getProfilerGuid() {
    return Preconditions2.requireNonNull(this.profilerGuid);
  }

  public static @NotNull CpuArch[] getAgentTypes() {
    if (cachedAgentTypes == null) {
      IdeConfigFile cfg = null;
      // Any exception from load is swallowed, so an unreadable or malformed file leads to the
      // single detected architecture instead of a failure.
      try {
        cfg = load();
      } catch (Exception e) {
        // ignore
      }
      if (cfg != null) {
        // Yields the architectures that had an agent-path entry, in supported() order.
        cachedAgentTypes = cfg.paths.keySet().toArray(new CpuArch[0]);
      } else {
        cachedAgentTypes = new CpuArch[] {CpuArch.detect()};
      }
    }
    return Preconditions2.requireNonNull(cachedAgentTypes);
  }

  public static @Nullable2 IdeConfigFile load() {
    try {
      // A read IOException ends in the null return in the catch below.
      String contents = FileUtils.readText(CONFIG_FILE);
      Map<String, String> attrs = new LinkedHashMap<>();
      for (String line : contents.split("\n")) {
        line = line.trim();
        // Lines starting with '#' are skipped after trimming; blank lines still reach
        // parseAssignment.
        if (line.startsWith("#")) {
          continue;
        }
        Utils.parseAssignment(attrs, line);
      }
      Map<CpuArch, String> paths = new LinkedHashMap<>();
      // Only supported architectures are looked up, so agent-path keys for any other value are
      // ignored.
      for (CpuArch cpuArch : CpuArch.supported()) {
        String path = attrs.get(AGENT_PATH_PREFIX + cpuArch);
        if (path != null) {
          paths.put(cpuArch, path);
        }
      }
      String pluginGuid = attrs.get(PLUGIN_IDE_KEY);
      String pluginVersion = attrs.get(PLUGIN_VERSION_KEY);
      String profilerDir = attrs.get(PROFILER_DIR_KEY);
      String profileGuid = attrs.get(PROFILER_GUID_KEY);
      // Example: a file with only profiler-dir=... has no agent path and returns null; with one
      // agent path, missing plugin-ide and plugin-version become empty strings.
      return paths.isEmpty() || profilerDir == null
          ? null
          : new IdeConfigFile(
          paths,
          Strings.nullToEmpty(pluginGuid),
          Strings.nullToEmpty(pluginVersion),
          profilerDir,
          profileGuid
      );
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Overwrites CONFIG_FILE with agent-path entries followed by plugin-ide, plugin-version and
   * profiler-dir, one key=value per line.
   */
  public void save() throws IOException {
    final StringBuilder result = new StringBuilder();

    for (Map.Entry<CpuArch, String> e : paths.entrySet()) {
      CpuArch key = e.getKey();
      String path = e.getValue();
      if (path != null) {
        // The key here is built with getName(), whereas load builds it by string concatenation of
        // the CpuArch value.
        appendEntry(result, AGENT_PATH_PREFIX + key.getName(), path);
      }
    }
    appendEntry(result, PLUGIN_IDE_KEY, pluginIde);
    appendEntry(result, PLUGIN_VERSION_KEY, pluginVersion);
    appendEntry(result, PROFILER_DIR_KEY, profilerDir);
    FileUtils.writeText(CONFIG_FILE, result.toString());
  }

  private void appendEntry(@NotNull StringBuilder result, @NotNull String key, @NotNull String value) {
    result.append(key).append('=').append(value).append('\n');
  }
}
