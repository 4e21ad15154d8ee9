/*
 * Accumulates time per window title and call counts per class name in two lists that Gson
 * serializes. Each list is shadowed by a transient map from key to list element. Each map is
 * rebuilt from its list on the first update after construction or deserialization. A new key is
 * added to the list and the map together, so both keep pointing at the same objects.
 */
package com.alvero.statistics;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BuildStats {

    @SerializedName(value = "totalUsageMs")
    long totalUsageMs;

    @SerializedName(value = "actionInvocations")
    @NotNull
    public final ArrayList<InvocationCount> actionInvocations = new ArrayList<>();

    @SerializedName(value = "uiSamples2")
    @NotNull
    public final ArrayList<TimedEntry> uiSamples = new ArrayList<>();

    @Nullable
    private transient HashMap<String, InvocationCount> actionIndex;

    @Nullable
    private transient HashMap<String, TimedEntry> sampleIndex;

    public void recordUsage(@NotNull String windowTitle, long milliseconds) {
        // Negative durations are ignored, while zero still creates an entry for an unseen title.
        if (milliseconds < 0) {
            return;
        }
        // the index is built lazily from the (possibly deserialized) list
        if (sampleIndex == null) {
            sampleIndex = new HashMap<>();
            for (TimedEntry entry : uiSamples) {
                sampleIndex.put(entry.key, entry);
            }
        }
        TimedEntry entry = sampleIndex.get(windowTitle);
        if (entry == null) {
            entry = new TimedEntry(windowTitle);
            uiSamples.add(entry);
            sampleIndex.put(windowTitle, entry);
        }
        entry.durationMillis += milliseconds;
    }

    public void recordInvocation(@NotNull String clazz) {
        addInvocations(clazz, 1);
    }

    /**
     * Unlike recordUsage, count is added without a sign check, so zero or negative values are
     * applied as given.
     */
    void addInvocations(@NotNull String clazz, int count) {
        if (actionIndex == null) {
            actionIndex = new HashMap<>();
            for (InvocationCount entry : actionInvocations) {
                actionIndex.put(entry.className, entry);
            }
        }
        InvocationCount invocation = actionIndex.get(clazz);
        if (invocation == null) {
            invocation = new InvocationCount(clazz);
            actionInvocations.add(invocation);
            actionIndex.put(clazz, invocation);
        }
        invocation.invocationCount += count;
    }
}
