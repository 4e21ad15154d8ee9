/*
 * Groups ProbeNode records into lists keyed by an (appHandle, externalHandle) pair packed into one
 * long. It counts records with appHandle 0 as roots and all others as children. getRecords and
 * getNodes return the list for a pair, or null if none was added. clear empties the groups and
 * resets both counts.
 */
package com.alvero.snapshot;

import app.hash.LongObjectMap;
import app.hash.Visitor;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.probe.db.ProbeNode;

import java.util.ArrayList;

public class SampleBuckets {
    @NotNull
    private final LongObjectMap<ArrayList<ProbeNode>> buckets = new LongObjectMap<>();
    public int childCount = 0;
    public int rootCount = 0;

    public void addRecord(int appHandle, int externalHandle, @NotNull ProbeNode record) {
        final long hc = ByteCodec.packInts(externalHandle, appHandle);
        ArrayList<ProbeNode> list = buckets.get(hc);
        if (list == null) {
            list = new ArrayList<>();
            buckets.put(hc, list);
        }
        list.add(record);
        // The counts are per record, not per bucket. Adding two records for the same pair with
        // appHandle 0 makes rootCount 2.
        if (appHandle == 0) {
            rootCount++;
        } else {
            childCount++;
        }
    }

    @Nullable2
    public ArrayList<ProbeNode> getRecords(int appHandle, int externalHandle) {
        final long hc = ByteCodec.packInts(externalHandle, appHandle);
        return buckets.get(hc);
    }

    public void clear() {
        if (!buckets.isEmpty()) {
            buckets.clear();
        }
        childCount = 0;
        rootCount = 0;
    }

    public boolean isEmpty() {
        return buckets.isEmpty();
    }



    /**
     * Nothing is registered here. The visitor is run once, right away, over every current bucket
     * list.
     */
    public void setListener(@NotNull Visitor<ArrayList<ProbeNode>> listener) {
        buckets.forEachValue(listener);
    }

    @Nullable2
    public ArrayList<ProbeNode> getNodes(int appHandle, int externalHandle) { return getRecords(appHandle, externalHandle); }
}
