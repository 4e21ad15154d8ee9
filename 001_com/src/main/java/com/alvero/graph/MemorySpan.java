/*
 * Mutable holder of a start, size and end as longs; the constructor does not check that they
 * agree.
 */
package com.alvero.graph;

public class MemorySpan {
    public long start;
    public long mySize;
    public long end;

    public MemorySpan(final long start, final long size, final long end) {
        this.start = start;
        this.mySize = size;
        this.end = end;
    }
}
