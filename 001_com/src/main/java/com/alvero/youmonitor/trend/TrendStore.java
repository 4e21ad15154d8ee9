/*
 * Keeps the trend records of each host in memory and persists them to a trends.json file in the
 * given directory. The constructor builds a Gson instance whose type registry writes and reads a
 * "_type" name for each record class, loads the file with it, and then registers the store with
 * the save manager. The save manager calls save later. The JSON form is one object whose keys are
 * hosts and whose values are arrays of records. The serialize and deserialize methods are the
 * per-record steps that both loading and saving use.
 */
package com.alvero.youmonitor.trend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.alvero.di.SaveManager;
import com.alvero.di.Savable;
import com.alvero.support.FileUtils;
import com.alvero.util2.IoUtils;
import com.alvero.util2.log.Log;
import com.alvero.util2.json.JsonMaps;
import com.alvero.util2.json.JsonTypeRegistry;
import com.alvero.youmonitor.build.metrics.AntTarget;
import com.alvero.youmonitor.build.metrics.AntTaskDuration;
import com.alvero.youmonitor.build.metrics.AntTask;
import com.alvero.youmonitor.build.metrics.BuildAvgCpuUsageTrend;
import com.alvero.youmonitor.build.metrics.BuildDurationTrend;
import com.alvero.youmonitor.build.metrics.BuildMaxMemoryUsageTrend;
import com.alvero.youmonitor.build.metrics.FailedTestCountTrend;
import com.alvero.youmonitor.build.metrics.GradleBuildCountTrend;
import com.alvero.youmonitor.build.metrics.GradleBuildDurationTrend;
import com.alvero.youmonitor.build.metrics.GradleTaskCountTrend;
import com.alvero.youmonitor.build.metrics.GradleTaskDurationTrend;
import com.alvero.youmonitor.build.metrics.JUnitMethodCallCountTrend;
import com.alvero.youmonitor.build.metrics.JUnitMethodCallDurationTrend;
import com.alvero.youmonitor.build.metrics.JUnitTestCountTrend;
import com.alvero.youmonitor.build.metrics.TestCaseInfo;
import com.alvero.youmonitor.build.metrics.TestSuiteCountInfo;
import com.alvero.youmonitor.build.metrics.TestSuiteDurationInfo;
import com.alvero.youmonitor.build.metrics.MavenGoalInfo;
import com.alvero.youmonitor.build.metrics.MavenGoalDurationInfo;
import com.alvero.youmonitor.build.metrics.MavenPhaseInfo;
import com.alvero.youmonitor.build.metrics.MavenPhaseDurationInfo;
import com.alvero.youmonitor.build.metrics.MavenProjectCountInfo;
import com.alvero.youmonitor.build.metrics.MavenTargetInfo;
import com.alvero.youmonitor.build.metrics.MavenProjectInfo;
import com.alvero.youmonitor.build.metrics.TotalTestCountTrend;
import com.alvero.youmonitor.build.metrics.TotalTestDurationTrend;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TrendStore implements Savable {
  /**
   * Maps each record class to the name stored in its "_type" property, so a field typed as
   * JsonRecord can be read back as the right subclass.
   */
  @NotNull private final JsonTypeRegistry<JsonRecord> trendTypes;
  @NotNull private final Gson gson;
  @NotNull private final File directory;
  /**
   * Keyed by host; each list belongs to the store and is replaced whole by putTrends.
   */
  @NotNull private final Map<String, ArrayList<JsonRecord>> trendsByName = new HashMap<>();

  public TrendStore(@NotNull File directory, @NotNull SaveManager saveManager) {
    this.directory = directory;
    // Each string here is written by save and matched by loadTrends, so renaming one leaves
    // records already in trends.json unmatched for that class.
    trendTypes = JsonTypeRegistry.create(JsonRecord.class, "_type")
        .withSubtype(MavenTargetInfo.class, "AntTargetCountTrend")
        .withSubtype(AntTarget.class, "AntTargetDurationTrend")
        .withSubtype(AntTask.class, "AntTaskCountTrend")
        .withSubtype(AntTaskDuration.class, "AntTaskDurationTrend")
        .withSubtype(BuildAvgCpuUsageTrend.class, "BuildAvgCpuUsageTrend")
        .withSubtype(BuildDurationTrend.class, "BuildDurationTrend")
        .withSubtype(BuildMaxMemoryUsageTrend.class, "BuildMaxMemoryUsageTrend")
        .withSubtype(FailedTestCountTrend.class, "FailedTestCountTrend")
        .withSubtype(GradleBuildCountTrend.class, "GradleBuildCountTrend")
        .withSubtype(GradleBuildDurationTrend.class, "GradleBuildDurationTrend")
        .withSubtype(GradleTaskCountTrend.class, "GradleTaskCountTrend")
        .withSubtype(GradleTaskDurationTrend.class, "GradleTaskDurationTrend")
        .withSubtype(JUnitMethodCallCountTrend.class, "JUnitMethodCallCountTrend")
        .withSubtype(JUnitMethodCallDurationTrend.class, "JUnitMethodCallDurationTrend")
        .withSubtype(JUnitTestCountTrend.class, "JUnitTestCountTrend")
        .withSubtype(TestCaseInfo.class, "JUnitTestDurationTrend")
        .withSubtype(TestSuiteCountInfo.class, "JUnitTestSuiteCountTrend")
        .withSubtype(TestSuiteDurationInfo.class, "JUnitTestSuiteDurationTrend")
        .withSubtype(MavenGoalInfo.class, "MavenGoalCountTrend")
        .withSubtype(MavenGoalDurationInfo.class, "MavenGoalDurationTrend")
        .withSubtype(MavenPhaseInfo.class, "MavenPhaseCountTrendConfig")
        .withSubtype(MavenPhaseDurationInfo.class, "MavenPhaseDurationTrend")
        .withSubtype(MavenProjectCountInfo.class, "MavenProjectCountTrend")
        .withSubtype(MavenProjectInfo.class, "MavenProjectDurationTrend")
        .withSubtype(TotalTestCountTrend.class, "TotalTestCountTrend")
        .withSubtype(TotalTestDurationTrend.class, "TotalTestDurationTrend");

    // The registry is added as an adapter factory so that every JsonRecord Gson reads or writes
    // goes through the "_type" lookup.
    gson = JsonMaps.gsonBuilder().registerTypeAdapterFactory(trendTypes).create();
    // Loading uses gson, so it must follow the line above; registering afterwards means the save
    // manager only ever holds a store already filled from disk.
    loadTrends();
    saveManager.register(this);
  }

  @NotNull
  private File trendsFile() {
    return new File(directory, "trends.json");
  }

  /**
   * Any failure while reading or parsing the file, a missing file included, returns with the map
   * untouched, so a first run simply starts with no trends.
   */
  private void loadTrends() {
    JsonObject hostsJson;
    try {
      String json = IoUtils.readText(trendsFile());
      hostsJson = gson.fromJson(json, JsonObject.class);
    } catch (Throwable ex) {
      return;
    }
    // Gson returns null rather than throwing for empty input, such as an empty file.
    if (hostsJson == null) {
      return;
    }

    for (String host : hostsJson.keySet()) {
      JsonArray configs = hostsJson.getAsJsonArray(host);
      ArrayList<JsonRecord> list = new ArrayList<>(configs.size());
      for (JsonElement configElm : configs) {
        JsonObject configJson = configElm.getAsJsonObject();
        // deserialize returns null for a record it cannot read; that record is logged and skipped,
        // and the host keeps the rest of its list.
        JsonRecord config = deserialize(configJson);
        if (config != null) {
          list.add(config);
        } else {
          Log.error("Cannot deserialize; obj=" + configJson);
        }
      }
      // Goes through putTrends, which stores a fresh copy of the list.
      putTrends(host, list);
    }
  }

  @Override
  public void save() {
    JsonObject hostsJson = new JsonObject();
    // Every host in the map is written, even one with an empty list, which becomes an empty array.
    for (Map.Entry<String, ArrayList<JsonRecord>> entry : trendsByName.entrySet()) {
      ArrayList<JsonRecord> hosts = entry.getValue();
      JsonArray array = new JsonArray(hosts.size());
      hostsJson.add(entry.getKey(), array);

      for (JsonRecord trend : hosts) {
        JsonObject configJson = serialize(trend);
        if (configJson != null) {
          array.add(configJson);
        } else {
          // A record that cannot be serialized is left out of the array, so it is gone from the
          // file once this save completes.
          Log.error("Cannot serialize; config=" + trend);
        }
      }
    }
    FileUtils.tryWriteText(trendsFile(), gson.toJson(hostsJson));
  }

  /**
   * Returns the stored list itself rather than a copy, or null when the host has no entry; a
   * caller that changes it changes what the next save writes.
   */
  @Nullable
  public final ArrayList<? extends JsonRecord> getTrends(@NotNull String host) {
    return trendsByName.get(host);
  }

  /**
   * A null list removes the host, so the next save drops it. Otherwise the records are copied, so
   * later edits to the caller's list don't reach the store.
   */
  public final void putTrends(@NotNull String host, @Nullable List<? extends JsonRecord> records) {
    if (records == null) {
      trendsByName.remove(host);
    } else {
      ArrayList<JsonRecord> list = new ArrayList<>(records);
      trendsByName.put(host, list);
    }
  }

  /**
   * Returns null when Gson throws JsonParseException or the tree comes out as JSON null; otherwise
   * returns the object form built through the registry.
   */
  @Nullable
  public final JsonObject serialize(@NotNull JsonRecord trend) {
    JsonElement elm;
    try {
      elm = gson.toJsonTree(trend);
    } catch (com.google.gson.JsonParseException ex) {
      return null;
    }
    if (elm.isJsonNull()) {
      return null;
    }
    return elm.getAsJsonObject();
  }

  @Nullable
  public final JsonRecord deserialize(@NotNull JsonObject json) {
    try {
      // Asking for the base JsonRecord type lets the registry choose the subclass from the
      // object's "_type" value.
      JsonRecord trend = gson.fromJson(json, JsonRecord.class);
      return trend;
    } catch (JsonParseException ignore) {
      Log.error("Cannot deserialize; obj=" + gson.toJson(json));
      return null;
    }
  }

  @Nullable
  public final String trendTypeName(@NotNull JsonRecord trend) {
    Class<? extends JsonRecord> trendType = trend.getClass();
    return trendTypes.nameOf(trendType);
  }
}
