/*
 * Holds the IDE integration settings (agent paths per platform, plugin IDE and version, profiler
 * directory and GUID) and reads and writes them as key=value lines in latestSettingsFile. load
 * builds an instance only when the file yields at least one agent path and a profiler directory.
 * save writes the fields back in a fixed order. getAgents loads once and caches the platform list
 * in a static field for later calls.
 */
package com.alvero.ide;

import com.alvero.AgentSettings;
import com.alvero.util2.AgentPlatform;
import com.alvero.support.FileUtils;
import com.alvero.util2.PropertyUtils;
import com.alvero.support.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IdeSettings {
  @NotNull
  public static final File latestSettingsFile = new File(AgentSettings.settingsDir, "ide2024_9.txt");
  /**
   * Older settings file names in the same settings directory; load and save here use only
   * latestSettingsFile.
   */
  @NotNull
  public static final File[] legacySettingsFiles = {
      new File(AgentSettings.settingsDir, "ide2014.txt"),
      new File(AgentSettings.settingsDir, "ide2019_1.txt"),
      new File(AgentSettings.settingsDir, "ide2019_2.txt"),
      new File(AgentSettings.settingsDir, "ide2020_7.txt"),
      new File(AgentSettings.settingsDir, "ide2020_9.txt"),
      new File(AgentSettings.settingsDir, "ide2021_3.txt"),
      new File(AgentSettings.settingsDir, "ide2021_11.txt"),
      new File(AgentSettings.settingsDir, "ide2022_3.txt"),
      new File(AgentSettings.settingsDir, "ide2022_9.txt"),
      new File(AgentSettings.settingsDir, "ide2023_5.txt"),
      new File(AgentSettings.settingsDir, "ide2023_9.txt"),
      new File(AgentSettings.settingsDir, "ide2024_3.txt")
  };

  private static final String AGENT_PATH_PREFIX = "agent-path.";
  private static final String PLUGIN_IDE_KEY = "plugin-ide";
  private static final String PLUGIN_VERSION_KEY = "plugin-version";
  private static final String PROFILER_DIR_KEY = "profiler-dir";
  private static final String PROFILER_GUID_KEY = "profiler-guid";

  @NotNull private final Map<AgentPlatform, String> agentPaths;
  @NotNull public final String pluginIde;
  @NotNull public final String pluginVersion;
  @NotNull public final String profilerDir;
  /**
   * Null when the file has no profiler-guid entry; getProfilerGuid throws NullPointerException in
   * that case.
   */
  @Nullable private final String profilerGuid;

  /**
   * Set by the first getAgents call and never cleared, so later changes to the settings file do
   * not reach it.
   */
  @Nullable private static AgentPlatform[] cachedAgents;

  public IdeSettings(@NotNull Map<AgentPlatform, String> agentPaths,
                     @NotNull String pluginIde,
                     @NotNull String pluginVersion,
                     @NotNull String profilerDir,
                     @Nullable String profilerGuid)
  {
    this.agentPaths = agentPaths;
    this.pluginIde = pluginIde;
    this.pluginVersion = pluginVersion;
    this.profilerDir = profilerDir;
    // the passed GUID is retained as given
    this.profilerGuid = profilerGuid;
  }

  @NotNull
  public Map<? extends AgentPlatform, ? extends String> getAgentPaths() {
    return agentPaths;
  }

  @NotNull
  public String getProfilerGuid() {
    return Objects.requireNonNull(profilerGuid);
  }

  /**
   * Any exception from load, or a null result, falls back to a one-element array holding only the
   * current platform; otherwise the platforms come in the map's key order.
   */
  @NotNull
  public static AgentPlatform[] getAgents() {
    if (cachedAgents == null) {
      IdeSettings ideSettings = null;
      try {
        ideSettings = IdeSettings.load();
      } catch (Exception ignored) {
      }
      if (ideSettings != null)
        cachedAgents = ideSettings.getAgentPaths().keySet().toArray(new AgentPlatform[0]);
      else {
        cachedAgents = new AgentPlatform[]{AgentPlatform.current()};
      }
    }
    return cachedAgents;
  }

  @Nullable
  public static IdeSettings load() {
    try {
      String text = FileUtils.readText(latestSettingsFile);
      Map<String, String> raw = new LinkedHashMap<>();
      // Lines are trimmed before the comment check, so an indented line starting with # is skipped
      // too.
      for (String line : text.split("\n")) {
        String s = line.trim();
        if (!s.startsWith("#")) {
          PropertyUtils.mapPair(raw, s);
        }
      }
      Map<AgentPlatform, String> agentPaths = new LinkedHashMap<>();
      // Only platforms from AgentPlatform.all() are looked up, each under "agent-path." plus its
      // string form; other keys in the file are ignored.
      for (AgentPlatform agentPlatform : AgentPlatform.all()) {
        String agentPath = raw.get(AGENT_PATH_PREFIX + agentPlatform);
        if (agentPath != null)
          agentPaths.put(agentPlatform, agentPath);
      }
      String pluginIde = raw.get(PLUGIN_IDE_KEY);
      String pluginVersion = raw.get(PLUGIN_VERSION_KEY);
      String profilerDir = raw.get(PROFILER_DIR_KEY);
      String profilerGuid = raw.get(PROFILER_GUID_KEY);
      // For example, a file with one agent-path entry and profiler-dir but no plugin keys yields
      // settings whose pluginIde and pluginVersion go through nullToEmpty; with no agent path or
      // no profiler-dir the method returns null.
      if (!agentPaths.isEmpty() && profilerDir != null) {
        return new IdeSettings(agentPaths, StringUtils.nullToEmpty(pluginIde), StringUtils.nullToEmpty(pluginVersion), profilerDir, profilerGuid);
      }
    } catch (IOException e) {
    }
    // A failed read also ends here, with null instead of an exception.
    return null;
  }

  /**
   * Overwrites the file with agent-path lines in the map's iteration order, skipping null paths,
   * then plugin-ide, plugin-version and profiler-dir.
   */
  public void save() {
    StringBuilder text = new StringBuilder();
    for (Map.Entry<? extends AgentPlatform, ? extends String> e : agentPaths.entrySet()) {
      AgentPlatform agentPlatform = e.getKey();
      String agentPath = e.getValue();
      if (agentPath != null)
        appendLine(text, AGENT_PATH_PREFIX + agentPlatform.getName(), agentPath);
    }

    appendLine(text, PLUGIN_IDE_KEY, pluginIde);
    appendLine(text, PLUGIN_VERSION_KEY, pluginVersion);
    appendLine(text, PROFILER_DIR_KEY, profilerDir);

    FileUtils.writeText(latestSettingsFile, text.toString());
  }

  /**
   * The third parameter is written as the value for whatever key is given, not only the IDE entry.
   */
  private void appendLine(@NotNull StringBuilder text, @NotNull String key, @NotNull String pluginIde) {
    text.append(key);
    text.append('=');
    text.append(pluginIde);
    text.append('\n');
  }
}
