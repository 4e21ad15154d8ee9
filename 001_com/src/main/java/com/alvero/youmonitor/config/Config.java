/*
 * Keeps a list of trend definitions for each project name and stores the whole map as one JSON
 * file, trends.json, in the data directory. The constructor builds a Gson whose adapter factory
 * maps each DataInfo subtype to a tag under "_type". It then loads the file into trendsByName and
 * registers with the SaveManager, and save writes the whole map back. Loading goes through
 * deserializeTrend and saving through serializeTrend, and entries that fail are dropped with a
 * warning instead of failing the whole file. getTrends and setTrends only touch memory, so nothing
 * reaches disk until save runs.
 */
package com.alvero.youmonitor.config;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.injection.SaveManager;
import com.alvero.injection.Saveable;
import com.alvero.support.FileIo;
import com.alvero.support.FileUtils;
import com.alvero.support.json.JsonHelper;
import com.alvero.support.json.PolymorphicTypeAdapterFactory;
import com.alvero.ag.log.Logger2;
import com.alvero.youmonitor.metrics.build.AntTarget;
import com.alvero.youmonitor.metrics.build.AntTaskCountInfo;
import com.alvero.youmonitor.metrics.build.AntTaskDurationInfo;
import com.alvero.youmonitor.metrics.build.BuildAverageCpuKey;
import com.alvero.youmonitor.metrics.build.BuildDurationKey;
import com.alvero.youmonitor.metrics.build.BuildMaxMemoryKey;
import com.alvero.youmonitor.metrics.build.FailedTestCountKey;
import com.alvero.youmonitor.metrics.build.GradleBuildCountData;
import com.alvero.youmonitor.metrics.build.GradleBuildTrendTarget;
import com.alvero.youmonitor.metrics.build.GradleTaskCountData;
import com.alvero.youmonitor.metrics.build.GradleTaskKey;
import com.alvero.youmonitor.metrics.build.MethodIdentityView;
import com.alvero.youmonitor.metrics.build.MethodIdentity;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseData;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseInfo;
import com.alvero.youmonitor.metrics.build.TestSuiteCountInfo;
import com.alvero.youmonitor.metrics.build.TestSuiteDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenGoalCountInfo;
import com.alvero.youmonitor.metrics.build.MavenGoalDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenPhaseCountInfo;
import com.alvero.youmonitor.metrics.build.MavenPhaseDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenProjectCountInfo;
import com.alvero.youmonitor.metrics.build.MavenTargetInfo;
import com.alvero.youmonitor.metrics.build.MavenProjectInfo;
import com.alvero.youmonitor.metrics.build.TestCountKey;
import com.alvero.youmonitor.metrics.build.TestDurationKey;
import com.alvero.youmonitor.trends2.DataInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Config implements Saveable
{

    /**
     * Same factory that is handed to Gson, kept so typeNameOf can ask which tag a runtime class
     * was registered under.
     */
    @NotNull
    private final PolymorphicTypeAdapterFactory<DataInfo> typeRegistry;
    @NotNull
    private final Gson gson;
    @NotNull
    private final File dataDir;
    /**
     * Maps a project name to its trends in file order. Each list is a copy made by setTrends, but
     * getTrends returns the stored list itself, so a caller that changes it changes what save
     * writes.
     */
    @NotNull
    private final Map<String, ArrayList<DataInfo>> trendsByName = new HashMap<>();

    public Config(@NotNull final File dataDir, @NotNull final SaveManager saveManager)
    {
        if (dataDir == null)
        {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (saveManager == null)
        {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }

        this.dataDir = dataDir;

        // These tags are the persisted identity of each subtype because they end up in
        // trends.json, so changing one changes what previously saved objects are matched against.
        PolymorphicTypeAdapterFactory<DataInfo> adapterFactory =
            PolymorphicTypeAdapterFactory.of(DataInfo.class, "_type")

                .registerSubtype(MavenTargetInfo.class, "AntTargetCountTrend")
                .registerSubtype(AntTarget.class, "AntTargetDurationTrend")
                .registerSubtype(AntTaskCountInfo.class, "AntTaskCountTrend")
                .registerSubtype(AntTaskDurationInfo.class, "AntTaskDurationTrend")

                .registerSubtype(BuildAverageCpuKey.class, "BuildAvgCpuUsageTrend")
                .registerSubtype(BuildDurationKey.class, "BuildDurationTrend")
                .registerSubtype(BuildMaxMemoryKey.class, "BuildMaxMemoryUsageTrend")

                .registerSubtype(FailedTestCountKey.class, "FailedTestCountTrend")

                .registerSubtype(GradleBuildCountData.class, "GradleBuildCountTrend")
                .registerSubtype(GradleBuildTrendTarget.class, "GradleBuildDurationTrend")
                .registerSubtype(GradleTaskCountData.class, "GradleTaskCountTrend")
                .registerSubtype(GradleTaskKey.class, "GradleTaskDurationTrend")

                .registerSubtype(MethodIdentityView.class, "JUnitMethodCallCountTrend")
                .registerSubtype(MethodIdentity.class, "JUnitMethodCallDurationTrend")
                .registerSubtype(JUnitTestCaseData.class, "JUnitTestCountTrend")
                .registerSubtype(JUnitTestCaseInfo.class, "JUnitTestDurationTrend")
                .registerSubtype(TestSuiteCountInfo.class, "JUnitTestSuiteCountTrend")
                .registerSubtype(TestSuiteDurationInfo.class, "JUnitTestSuiteDurationTrend")

                .registerSubtype(MavenGoalCountInfo.class, "MavenGoalCountTrend")
                .registerSubtype(MavenGoalDurationInfo.class, "MavenGoalDurationTrend")
                .registerSubtype(MavenPhaseCountInfo.class, "MavenPhaseCountTrendConfig")
                .registerSubtype(MavenPhaseDurationInfo.class, "MavenPhaseDurationTrend")
                .registerSubtype(MavenProjectCountInfo.class, "MavenProjectCountTrend")
                .registerSubtype(MavenProjectInfo.class, "MavenProjectDurationTrend")

                .registerSubtype(TestCountKey.class, "TotalTestCountTrend")
                .registerSubtype(TestDurationKey.class, "TotalTestDurationTrend");

        typeRegistry = adapterFactory;

        // Must be built before loadTrends, which decodes every entry through this instance and its
        // factory.
        gson = JsonHelper.createBuilder().registerTypeAdapterFactory(adapterFactory).create();

        // Loaded before registering, so any save started through the manager sees the loaded
        // trends rather than an empty map.
        loadTrends();
        saveManager.register(this);
    }

    @NotNull
    private File trendsFile()
    {
        return new File(this.dataDir, "trends.json");
    }

    private void loadTrends()
    {
        JsonObject roots;
        String str;
        try
        {
            // A missing, unreadable or malformed file is caught here and leaves the map empty, and
            // the next save writes a fresh file.
            str = FileUtils.readText(trendsFile());
            roots = gson.fromJson(str, JsonObject.class);
        } catch (Throwable ignore) { return; }

        // Gson returns null for empty input, so an empty file loads as no trends.
        if (roots == null) return;

        // Only reading and parsing are guarded above. A top-level value that is not an array, or
        // an element that is not an object, throws from here and so out of the constructor.
        for (String s : roots.keySet())
        {
            JsonArray treeObj = roots.getAsJsonArray(s);
            ArrayList<DataInfo> trends = new ArrayList<>(treeObj.size());

            for (JsonElement element : treeObj)
            {
                JsonObject obj = element.getAsJsonObject();
                // An undecodable entry is skipped so the rest of that project's trends still load.
                DataInfo trend = deserializeTrend(obj);
                if (trend != null)
                    trends.add(trend);
                else
                    Logger2.warn("Cannot deserialize; obj=" + obj);
            }
            // Stores a copy under the key and replaces any earlier list for the same name.
            setTrends(s, trends);
        }
    }

    @Override
    public void save()
    {
        // The file is rebuilt from the map on every save, so a project removed with
        // setTrends(name, null) disappears from disk too.
        JsonObject roots = new JsonObject();

        for (Map.Entry<String, ArrayList<DataInfo>> entry : trendsByName.entrySet())
        {
            ArrayList<DataInfo> trends = entry.getValue();
            JsonArray treeObj = new JsonArray(trends.size());
            // The array is attached before it is filled, and trends that fail to serialize are
            // left out, so one bad trend loses only itself.
            roots.add(entry.getKey(), treeObj);

            for (DataInfo trend : trends)
            {
                JsonObject obj = serializeTrend(trend);
                if (obj != null)
                    treeObj.add(obj);
                else
                    Logger2.warn("Cannot serialize; config=" + trend);
            }
        }

        FileIo.tryWriteFile(trendsFile(), gson.toJson(roots));
    }

    @Nullable2
    public final ArrayList<DataInfo> getTrends(@NotNull String projectName)
    {
        if (projectName == null)
        {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Null when no list was ever set for this name or the list was removed.
        return trendsByName.get(projectName);
    }

    public final void setTrends(@NotNull String projectName, @Nullable2 List<? extends DataInfo> trends)
    {
        if (projectName == null)
        {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (trends == null)
        {
            // Null removes the project rather than storing an empty list, so getTrends then
            // returns null and save omits the key.
            trendsByName.remove(projectName);
        } else
        {
            // Copying means later changes to the caller's list do not reach the stored trends. For
            // example, clearing the passed list after this call keeps the stored entries.
            ArrayList<DataInfo> copy = new ArrayList<>(trends);
            trendsByName.put(projectName, copy);
        }
    }

    @Nullable2
    public final JsonObject serializeTrend(@NotNull DataInfo trend)
    {
        if (trend == null)
        {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        JsonElement tree;
        try
        {
            // Serialized through the registered factory for the trend's runtime class.
            tree = gson.toJsonTree(trend);
        } catch (JsonParseException ignored)
        {
            return null;
        }

        // A JsonNull tree also yields null, which save treats like a failure and logs.
        return tree.isJsonNull() ? null : tree.getAsJsonObject();
    }

    @Nullable2
    public final DataInfo deserializeTrend(@NotNull JsonObject obj)
    {
        if (obj == null)
        {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        try
        {
            // Read against the base type so the factory picks the concrete subtype from the
            // object's tag.
            return gson.fromJson(obj, DataInfo.class);
        } catch (JsonParseException ignored)
        {
            // Only JsonParseException is handled. The caller gets null and decides whether to skip
            // the entry.
            Logger2.warn("Cannot deserialize; obj=" + gson.toJson(obj));
            return null;
        }
    }

    @Nullable2
    public final String typeNameOf(@NotNull DataInfo trend)
    {
        if (trend == null)
        {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        // Passes the exact runtime class, the same key given to registerSubtype above; for
        // example, BuildDurationKey was registered as "BuildDurationTrend".
        Class<? extends DataInfo> type = trend.getClass();
        return typeRegistry.getTypeName(type);
    }

}
