/*
 * Collects per-object heap data into fixed-size column buffers: class slot, field count,
 * references, generation, shallow size, array length, oids, checksums, primitive values,
 * allocations and uniform-array marks. These are handed in batches to abstract write* methods that
 * a subclass implements. The object entry points (addObject, addArray, addArrayObject, addRef)
 * drop indexes at or past idLimit and keep running counters. Each buffer drains itself when full
 * and again on flush(). Reference slot 0 always holds the object's class, and storing that slot
 * also reports an edge through addEdge.
 */
package com.alvero.heapdump.phd;


import app.hash.LongObjectMap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.allocation.ClassMetadata;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ag.log.Logger2;

/**
 * Subclasses supply class lookup, edge recording and the write* sinks. The buffer classes that use
 * those sinks (GenerationBuffer, OidBuffer, the refs and allocation buffers and the others) are
 * inner instances, so their entries leave this object through these methods.
 */
public abstract class HeapGraphBuffer
{
    /**
     * idLimit bounds the object indexes accepted by addObject, addArray, addArrayObject, addRef
     * and setObject's bookkeeping. The other add* methods store whatever index they are given.
     */
    protected HeapGraphBuffer(final int idLimit) {
        this.idLimit = idLimit;
    }

    public final int getIdLimit() {
        return idLimit;
    }

    /**
     * Returns the same value as getIdLimit; valid object indexes run below it.
     */
    public final int getIdEnd() { return getIdLimit(); }

    /**
     * Bit i is set once setObject has seen object i. The bit in repeatedObjects is set when a
     * later setObject call for i finds this bit already set.
     */
    private final java.util.BitSet recordedObjects = new java.util.BitSet();
    private final java.util.BitSet repeatedObjects = new java.util.BitSet();

    /** Whether an earlier record of this object already gave its references (the current one is a repeat). */
    public final boolean hasReferencesSet(final int index) { return repeatedObjects.get(index); }

    /**
     * Goes through addObject, so besides the class slot it also stores referenceSize as an
     * array-length entry.
     */
    public final void addInstance(final int index, final int classIndex, final int generation, final long shallowSize, final int referenceSize) { addObject(index, classIndex, generation, shallowSize, referenceSize); }

    /**
     * Primitive arrays get a single slot (the class) plus their length, through writeArrayEntry.
     */
    public final void addPrimitiveArray(final int index, final int classIndex, final int generation, final long shallowSize, final int length) { addArray(index, classIndex, generation, shallowSize, length); }

    /**
     * See addOid for how a short-form oid is reduced to its low 32 bits.
     */
    public final void setAddress(final int index, final boolean longForm, final long oid) { addOid(index, longForm, oid); }

    /**
     * Both setRef and setReference pass their arguments unchanged to addRef.
     */
    public final void setRef(final int index, final int ref, final int refIndex) { addRef(index, ref, refIndex); }

    public final void setReference(final int index, final int ref, final int refIndex) { addRef(index, ref, refIndex); }

    /** An instance: one slot for the class and one per reference field, no array length (addArrayObject writes that entry). */
    public final void setObject(final int index, final int classIndex, final int heapId, final long shallowSize, final int referenceSize) {
        // Only the BitSet bookkeeping is guarded here; addArrayObject makes its own idLimit check.
        if (index < idLimit) {
            // A repeated record of an object keeps the references of its first record.
            repeatedObjects.set(index, recordedObjects.get(index));
            // Example: the first call for index 7 reads a clear recorded bit, so the repeated bit
            // stays clear, then sets the recorded bit. A second call finds it set and marks 7 as
            // repeated.
            recordedObjects.set(index);
        }
        // Math.toIntExact throws ArithmeticException for a shallowSize above Integer.MAX_VALUE,
        // even when the index is out of range.
        addArrayObject(index, classIndex, heapId, Math.toIntExact(shallowSize), referenceSize);
    }

    public final void setArray(final int index, final int classIndex, final int heapId, final long shallowSize, final int length) { addArray(index, classIndex, heapId, shallowSize, length); }

    /** An object array: one slot for the class and one per element, and its length (addObject writes that entry). */
    public final void setObjectArray(final int index, final int classIndex, final int heapId, final long shallowSize, final int length) { addObject(index, classIndex, heapId, shallowSize, length); }

    public final void setChecksum(final int index, final int crc) { addCrc(index, crc); }

    public final void setValue(final int index, final long value) { addPrimitive(index, value); }

    public final void markUniform(final int index) { addSameArray(index); }

    public final ClassMetadata getClassMetadata(final int index) { return classOf(index); }

    /**
     * Used for instances and for object arrays. referenceSize is the number of slots after the
     * class slot, and totalSize grows by that slot count, not by shallowSize.
     */
    public final void addObject(final int index, final int classIndex, final int generation, final long shallowSize,
        final int referenceSize)
    {
        // Out-of-range indexes are skipped silently, and neither counter moves.
        if (index < idLimit) {
            writeObjectEntry(index, classIndex, generation, shallowSize, referenceSize);

            objectCount++;
            totalSize += referenceSize;
        }
    }

    public final void addArray(final int index, final int classIndex, final int generation, final long shallowSize, final int length)
    {
        if (index < idLimit) {
            writeArrayEntry(index, classIndex, generation, shallowSize, length);

            // Primitive arrays count only toward primitiveCount and leave totalSize unchanged.
            primitiveCount++;
        }
    }

    /**
     * shallowSize must be non-negative even for an out-of-range index, because the check runs
     * first. The length slots count toward the field count (1 + length) and toward totalSize. No
     * array-length entry is written.
     */
    public final void addArrayObject(final int index, final int classIndex, final int generation, final int shallowSize,
        final int length)
    {
        Preconditions2.requireNonNegative(shallowSize);

        if (index < idLimit) {
            addFieldCount(index, 1 + length);
            addRef(index, classIndex, 0);
            addGeneration(index, generation);
            addSize(index, shallowSize);

            objectArrayCount++;
            totalSize += length;
        }
    }

    /**
     * Writes in this order: field count, class slot (refIndex 0, which also emits a class edge
     * through addRef), generation, size, then length. Each value goes to its own buffer, and the
     * buffers flush independently of one another.
     */
    private void writeObjectEntry(final int index, final int classIndex, final int generation, final long shallowSize,
        final int referenceSize)
    {
        addFieldCount(index, 1 + referenceSize);
        addRef(index, classIndex, 0);
        addGeneration(index, generation);
        addSize(index, shallowSize);
        addArrayLength(index, referenceSize);
    }

    /**
     * Primitive arrays have no reference slots, so the field count is 1 (just the class).
     */
    private void writeArrayEntry(final int index, final int classIndex, final int generation, final long shallowSize, final int length)
    {
        addFieldCount(index, 1);
        addRef(index, classIndex, 0);
        addGeneration(index, generation);
        addSize(index, shallowSize);
        addArrayLength(index, length);
    }

    /**
     * The count is stored in refsBuffer as the triple (TYPE_CLASS, index, length). addRef returns
     * on index 0 and so never stores a triple whose first value is 0. requirePositive rejects a
     * length of 0 or less.
     */
    public final void addFieldCount(final int index, final int length) {
        refsBuffer.add(TYPE_CLASS, index, Preconditions2.requirePositive(length));
    }

    /**
     * Slot 0 carries the class id, and reference fields use slots from 1 upward (ReferenceFilter
     * compares field index + 1). A ref of 0 passes every check here and is stored like any other.
     */
    public final void addRef(final int index, final int ref, final int refIndex) {
        if (index >= idLimit) {
            return;
        }

        // References to objects outside the buffered range are dropped without a warning, unlike
        // negative ones, which are logged.
        if (ref >= idLimit) {
            return;
        }

        if (ref < 0) {
            Logger2.warn("bad ref " + ref + " from " + index + " at "+ refIndex);
            return;
        }

        // With no object count limit property set, a reference from index 0 throws. With the
        // property set, the entry is dropped quietly.
        if (index == 0) {
            if (!OidStorage.limitSpecified) {
                throw new UnexpectedValueException(0L);
            }
            return;
        }

        // A negative refIndex throws here, after the earlier filters have passed.
        Preconditions2.requireNonNegative(refIndex);
        refsBuffer.add(index, ref, refIndex);
        // Only the class slot becomes an edge here; field references reach the sink through
        // writeRefs alone.
        if (refIndex == 0) {
            this.addEdge(index, ref);
        }
    }

    /**
     * A short-form oid keeps its low 32 bits as an unsigned value: oid -1 becomes 0xffffffffL
     * (4294967295) rather than a negative long.
     */
    public final void addOid(final int index, final boolean longForm, long oid) {
        oidsBuffer.add(index, longForm ? oid : oid & 0xffffffffL);
    }

    public final void addArrayLength(final int index, final int length) {
        arrayLengthsBuffer.add(index, length);
    }

    /**
     * A generation of 0 or below writes nothing, so the sink only receives positive generations.
     */
    public final void addGeneration(final int index, int generation) {
        if (generation > 0) {
            generationsBuffer.add(index, generation);
        }
    }

    public final void addCrc(final int index, final int crc) {
        this.crcsBuffer.add(index, crc);
    }

    public final void addPrimitive(final int index, final long value) {
        primitivesBuffer.add(index, value);
    }

    /**
     * A size of 0 or below writes nothing, so objects with no recorded size have no entry in the
     * size stream.
     */
    public final void addSize(final int index, final long shallowSize) {
        if (shallowSize > 0L) {
            this.sizesBuffer.add(index, shallowSize);
        }
    }

    /**
     * Takes an object id, depth, trace id and size, and writes to the allocation buffer. That
     * buffer holds 64K entries before draining to writeAllocations.
     */
    public final void addAllocation(final int objectId, final int depth, final int traceId, final long size) {
        this.allocBuffer.add(objectId, depth, traceId, size);
    }

    public final void addSameArray(final int index) {
        sameArrayBuffer.addInt(index);
    }

    /**
     * Each buffer's describe() flushes it first, so after this call every buffered entry has
     * reached the write* methods. The order is array lengths, uniform marks, allocations,
     * generations, oids, checksums, primitives, refs, then sizes. An override that skips super
     * leaves entries in the buffers.
     */
    public void flush() {
        final StringBuilder sb = new StringBuilder();
        sb.append("flush_all:");
        this.appendStat(sb, "  arr_ls: ", arrayLengthsBuffer);
        this.appendStat(sb, "  arr_same: ", sameArrayBuffer);
        this.appendStat(sb, "  alloc: ", allocBuffer);
        this.appendStat(sb, "  gens: ", generationsBuffer);
        this.appendStat(sb, "  oids: ", oidsBuffer);
        this.appendStat(sb, "  crc:  ", crcsBuffer);
        this.appendStat(sb, "  prim: ", primitivesBuffer);
        this.appendStat(sb, "  refs: ", refsBuffer);
        this.appendStat(sb, "  size: ", sizesBuffer);
        Logger2.info(sb.toString());
    }

    /**
     * sb already holds the "flush_all:" header, so each statistic starts on its own line.
     */
    private void appendStat(final @NotNull StringBuilder sb, final @NotNull String prefix, final @NotNull BufferBase buffer) {
        if (sb.length() > 0) {
            sb.append("\n");
        }
        sb.append(prefix).append(buffer.describe());
    }

    abstract public ClassMetadata classOf(int index);
    abstract public boolean isArray(int objectId);

    /**
     * Called from addRef for each class slot (refIndex 0) that passes its checks.
     */
    abstract public void addEdge(int objectId, int referencedId);

    /**
     * Each write* receives the buffer's own arrays, and only the first length entries are valid.
     * The arrays are refilled once the call returns, so an implementation must consume or copy
     * them before returning.
     */
    abstract public void writeSameArray(int[] objectIds, int length);
    abstract public void writeArrayLengths(int[] objectIds, int[] arrayLengths, int length);
    abstract public void writeGenerations(int[] objectIds, int[] generations, int length);
    abstract public void writeCrcs(int[] objectIds, int[] crcs, int length);
    abstract public void writeOids(int[] objectIds, long[] oids, int length);
    abstract public void writePrimitives(int[] objectIds, long[] primitives, int length);
    abstract public void writeRefs(int[] objectIds, int[] refs, int[] refIndices, int length);
    abstract public void writeSizes(int[] objectIds, long[] sizes, int length);
    abstract public void writeAllocations(int[] objectIds, int[] depths, int[] traces, long[] sizes, int length);

    /**
     * Inner (non-static) so that flushValues can reach the outer writeGenerations. The same holds
     * for each buffer class declared inside this one.
     */
    public final class GenerationBuffer extends IntPairBuffer
    {
        @Override
        protected void flushValues(final int[] offsets, final int[] values, final int length) {
            writeGenerations(offsets, values, length);
        }
    }

    public final class ArrayRefBuffer extends IntPairBuffer
    {
        @Override
        protected void flushValues(final int[] offsets, final int[] values, final int length) {
            writeArrayLengths(offsets, values, length);
        }
    }

    public final class CrcBuffer extends IntPairBuffer
    {
        @Override
        protected void flushValues(final int[] offsets, final int[] values, final int length) {
            writeCrcs(offsets, values, length);
        }
    }

    public final class SameArrayBuffer extends IntBuffer
    {
        @Override
        protected void flushInts(final int[] offsets, final int length) {
            writeSameArray(offsets, length);
        }
    }

    public final OidBuffer oidsBuffer = new OidBuffer();
    public final class OidBuffer extends IntLongBuffer
    {
        @Override
        protected void flushPairs(final int[] offsets, final long[] values, final int length) {
            writeOids(offsets, values, length);
        }
    }

    public final ArrayRefBuffer arrayLengthsBuffer = new ArrayRefBuffer();
    public final GenerationBuffer generationsBuffer = new GenerationBuffer();
    public final CrcBuffer crcsBuffer = new CrcBuffer();
    public final PrimitiveBuffer primitivesBuffer = new PrimitiveBuffer();
    /**
     * Holds reference triples (object, ref, slot) from addRef and field-count triples (TYPE_CLASS,
     * object, count) from addFieldCount in one stream.
     */
    public final IntTripleBuffer refsBuffer = new IntTripleBuffer();
    public final SizeBuffer sizesBuffer = new SizeBuffer();
    public final MixedBuffer allocBuffer = new MixedBuffer();
    public final SameArrayBuffer sameArrayBuffer = new SameArrayBuffer();

    /**
     * Three parallel int columns. Once all 128K slots are taken, the next add drains them through
     * writeRefs before storing.
     */
    public class IntTripleBuffer extends BufferBase
    {
        final static private int CAPACITY = 128 * 1024;

        final int[] offsets1 = new int[CAPACITY];
        final int[] offsets2 = new int[CAPACITY];
        final int[] offsets3 = new int[CAPACITY];

        /**
         * addCalls counts every call, including those that trigger a flush; describe() reports it
         * and resets it.
         */
        public void add(final int offset1, final int offset2, final int offset3) {
            addCalls++;

            // A full buffer is drained before the new entry is stored, so count never exceeds
            // CAPACITY and no entry is overwritten.
            if (count == CAPACITY) {
                flush();
            }

            offsets1[count] = offset1;
            offsets2[count] = offset2;
            offsets3[count] = offset3;
            count++;
        }

        @Override
        public void flush() {
            // An empty buffer neither calls writeRefs nor counts a flush.
            if (count > 0) {
                flushes++;

                writeRefs(offsets1, offsets2, offsets3, count);
                count = 0;
            }
        }
    }

    /**
     * Uses the same scheme as IntTripleBuffer, with an extra long column and half the capacity,
     * and drains to writeAllocations.
     */
    public class MixedBuffer extends BufferBase
    {
        final static private int CAPACITY = 64 * 1024;

        final int[] offsets1 = new int[CAPACITY];
        final int[] offsets2 = new int[CAPACITY];
        final int[] offsets3 = new int[CAPACITY];
        final long[] values = new long[CAPACITY];

        public void add(final int offset1, final int offset2, final int offset3, final long value) {
            addCalls++;

            if (count == CAPACITY) {
                flush();
            }

            offsets1[count] = offset1;
            offsets2[count] = offset2;
            offsets3[count] = offset3;
            values[count] = value;
            count++;
        }

        @Override
        public void flush() {
            if (count > 0) {
                flushes++;

                writeAllocations(offsets1, offsets2, offsets3, values, count);
                count = 0;
            }
        }
    }

    public final class PrimitiveBuffer extends IntLongBuffer
    {
        @Override
        protected void flushPairs(final int[] offsets, final long[] values, final int length) {
            writePrimitives(offsets, values, length);
        }
    }

    private final class SizeBuffer extends IntLongBuffer
    {
        @Override
        protected void flushPairs(final int[] offsets, final long[] values, final int length) {
            writeSizes(offsets, values, length);
        }
    }

    public final LongObjectMap<HprofSnapshotLoader.ClassInfo> pendingObjects;
    {
        pendingObjects = new LongObjectMap<>();
    }

    /**
     * Running totals updated by addObject, addArray and addArrayObject. SubGraphWriter moves them
     * into its output and zeroes them on flush.
     */
    public int objectCount;
    public int objectArrayCount;
    public int primitiveCount;
    public long totalSize;

    /**
     * Value written in the first column of field-count triples in refsBuffer.
     */
    public static final int TYPE_CLASS = 0;
    public static final int TYPE_INSTANCE = 1;

    public final int idLimit;

    /**
     * Base for buffers of (object index, int value) pairs; each subclass chooses its write* target
     * through flushValues.
     */
    static abstract class IntPairBuffer extends BufferBase
    {
        final static private int CAPACITY = 128 * 1024;

        final int[] offsets = new int[CAPACITY];
        final int[] values = new int[CAPACITY];

        public final void add(final int offset, final int value) {
            addCalls++;

            if (count == CAPACITY) {
                flush();
            }

            offsets[count] = offset;
            values[count] = value;
            count++;
        }

        @Override
        public final void flush() {
            if (this.count > 0) {
                flushes++;
                flushValues(offsets, values, count);
                count = 0;
            }
        }

        protected abstract void flushValues(int[] offsets, int[] values, int length);
    }

    /**
     * Single-column buffer; SameArrayBuffer uses it for the indexes marked by addSameArray.
     */
    abstract static class IntBuffer extends BufferBase
    {
        final static private int CAPACITY = 128 * 1024;

        final int[] values = new int[CAPACITY];

        public final void addInt(final int value) {
            addCalls++;

            if (count == CAPACITY) {
                flush();
            }

            values[count] = value;
            count++;
        }

        @Override
        public final void flush() {
            if (count > 0) {
                flushes++;
                flushInts(values, count);
                count = 0;
            }
        }

        protected abstract void flushInts(int[] values, int length);
    }

    /**
     * Pairs of object index and long value, used for oids, primitives and sizes.
     */
    static abstract class IntLongBuffer extends BufferBase
    {
        final static private int CAPACITY = 128 * 1024;

        final int[] offsets = new int[CAPACITY];
        final long[] values = new long[CAPACITY];

        public final void add(final int offset, final long value) {
            addCalls++;

            if (count == CAPACITY) {
                flush();
            }

            offsets[count] = offset;
            values[count] = value;
            count++;
        }

        /**
         * Package-private, matching the abstract flush() declared in BufferBase.
         */
        @Override
        final void flush() {
            if (count > 0) {
                flushes++;

                flushPairs(offsets, values, count);
                count = 0;
            }
        }

        protected abstract void flushPairs(int[] offsets, long[] values, int length);
    }

    /**
     * count is the number of filled slots; addCalls and flushes are statistics gathered since the
     * last describe().
     */
    public abstract static class BufferBase
    {
        int count;
        int addCalls;
        int flushes;
        abstract void flush();

        /**
         * Flushes first, so calling it for logging also delivers pending entries. Example: 3 adds
         * with no earlier flush give "f=1 a=3", and then both counters reset. A later call with
         * nothing new returns "0".
         */
        public final @NotNull String describe() {
            flush();

            if (flushes == 0 && addCalls == 0) {
                return "0";
            }

            final String result = "f=" + flushes + " a=" + addCalls;
            this.flushes = 0;
            this.addCalls = 0;
            return result;
        }
    }

}
