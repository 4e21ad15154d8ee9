/*
 * A HeapGraphBuffer that forwards every batched write and class query straight to a HeapStorage
 * and shares its idLimit. Edges from addEdge are held in a private pair buffer instead. They reach
 * output.addEdge only when that buffer fills or flush() runs. flush() drains the inherited
 * buffers, moves the running counters into the output and resets them, and delivers the deferred
 * edges last.
 */
package com.alvero.heapdump.phd;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.HeapStorage;

public final class SubGraphWriter extends HeapGraphBuffer
{
    final HeapStorage output;

    /**
     * Holds (object, referenced object) pairs. Up to 128K accumulate before they are sent one by
     * one to output.addEdge.
     */
    private final DeferredRefBuffer deferredRefs = new DeferredRefBuffer();

    private final class DeferredRefBuffer extends IntPairBuffer
    {
        @Override
        protected void flushValues(final int[] offsets, final int[] values, final int length) {
            for (int i = 0; i < length; i++) {
                output.addEdge(offsets[i], values[i]);
            }
        }
    }

    public SubGraphWriter(final @NotNull HeapStorage output) {
        super(output.idLimit);
        this.output = output;
    }

    /**
     * Order matters: super.flush() pushes refs and the other columns to output first, the counters
     * are added next, and deferred edges go last. Zeroing each counter after adding it stops a
     * second flush from counting the same objects twice.
     */
    @Override
    public void flush() {
        super.flush();

        output.objectArrayCount += objectArrayCount;
        objectArrayCount = 0;

        output.objectCount += objectCount;
        objectCount = 0;

        output.primitiveCount += primitiveCount;
        primitiveCount = 0;

        output.totalSize += totalSize;
        totalSize = 0;

        deferredRefs.flush();
    }

    @Override
    public ClassMetadata classOf(final int index) {
        return output.classOf(index);
    }

    @Override
    public boolean isArray(final int objectId) {
        return output.isArray(objectId);
    }

    /**
     * Class edges raised by addRef are queued here rather than written at once.
     */
    @Override
    public void addEdge(final int objectId, final int referencedId) {
        deferredRefs.add(objectId, referencedId);
    }

    @Override
    public void writeArrayLengths(final int[] objectIds, final int[] arrayLengths, final int length) {
        output.writeArrayLengths(objectIds, arrayLengths, length);
    }

    @Override
    public void writeGenerations(final int[] objectIds, final int[] generations, final int length) {
        output.writeGenerations(objectIds, generations, length);
    }

    @Override
    public void writeCrcs(final int[] objectIds, final int[] crcs, final int length) {
        output.writeCrcs(objectIds, crcs, length);
    }

    @Override
    public void writeOids(final int[] objectIds, final long[] oids, final int length) {
        output.writeOids(objectIds, oids, length);
    }

    @Override
    public void writePrimitives(final int[] objectIds, final long[] primitives, final int length) {
        output.writePrimitives(objectIds, primitives, length);
    }

    @Override
    public void writeRefs(final int[] objectIds, final int[] refs, final int[] refIndices, final int length) {
        output.writeRefs(objectIds, refs, refIndices, length);
    }

    @Override
    public void writeSizes(final int[] objectIds, final long[] sizes, final int length) {
        output.writeSizes(objectIds, sizes, length);
    }

    @Override
    public void writeAllocations(final int[] objectIds, final int[] depths, final int[] traces, final long[] sizes, final int length) {
        output.writeAllocations(objectIds, depths, traces, sizes, length);
    }

    @Override
    public void writeSameArray(final int[] objectIds, final int length) {
        output.writeSameArray(objectIds, length);
    }
}
