package com.alvero.snapshot;

import a.a.bf;
import a.a.bh;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.probe.db.ProbeNode;

import java.util.ArrayList;

/**
 * Groups probe records by the pair of handles; a record with appHandle 0 counts as a root, any
 * other as a child.
 */
public class SampleBuckets {
    @NotNull
    private final bf<ArrayList<ProbeNode>> buckets = new bf<>();
    public int childCount = 0;
    public int rootCount = 0;

    public void addRecord(int appHandle, int externalHandle, @NotNull ProbeNode record) {
        // Both handle orders must match getRecords, which packs the same way.
        final long hc = ByteCodec.packInts(externalHandle, appHandle);
        ArrayList<ProbeNode> list = buckets.cU(hc);
        if (list == null) {
            list = new ArrayList<>();
            buckets.b(hc, list);
        }
        list.add(record);
        if (appHandle == 0) {
            rootCount++;
        } else {
            childCount++;
        }
    }

    @Nullable2
    public ArrayList<ProbeNode> getRecords(int appHandle, int externalHandle) {
        final long hc = ByteCodec.packInts(externalHandle, appHandle);
        return buckets.cU(hc);
    }

    public void clear() {
        if (!buckets.kT()) {
            buckets.clear();
        }
        childCount = 0;
        rootCount = 0;
    }

    public boolean isEmpty() {
        return buckets.kT();
    }



    public void setListener(@NotNull bh<ArrayList<ProbeNode>> listener) {
        buckets.b(listener);
    }

    @Nullable2
    public ArrayList<ProbeNode> getNodes(int appHandle, int externalHandle) { return getRecords(appHandle, externalHandle); }
}
