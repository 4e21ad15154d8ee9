/*
 * Immutable row of instance counts: a class id, its instance count and a total size.
 */
package com.alvero.graph;

public class InstanceCountEntry {
    public final int classId;
    public final int count;
    public final long size;

    public InstanceCountEntry(int classId, int count, long size) {
        this.classId = classId;
        this.count = count;
        this.size = size;
    }
}
