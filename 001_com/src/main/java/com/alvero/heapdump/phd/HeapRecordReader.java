package com.alvero.heapdump.phd;

import collections.primitive.AbstractTranslatableIdMap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.allocation.HeapStorage;
import com.alvero.support.Checksum;
import com.alvero.ag.log.Logger2;

/**
 * Drives a pass over heap dump records, sending decoded objects to a HeapGraphBuffer through
 * Worker instances.
 */
abstract class HeapRecordReader
{
    abstract void process(FileDataReader sink, HprofSnapshotLoader.BaseSubTagHandler subTagHandler);

    abstract void startPass();
    abstract void endPass();

    final void read(FileDataReader data, HprofSnapshotLoader.BaseSubTagHandler handler) { process(data, handler); }

    final void stop() { startPass(); }

    final void finish() { endPass(); }

    /** Hands the loader's thread-object map (thread serial to thread object) to the pass that fills it; only the storing pass keeps it. */
    void setThreadObjects(@NotNull AbstractTranslatableIdMap threadObjects) {
    }

    /** The loader's thread data that instance headers add to while a pass reads them. */
    static final class ThreadInfo
    {
        /**
         * Final, so a ThreadInfo always refers to one map; pointing a pass at another map means
         * replacing the ThreadInfo.
         */
        @NotNull
        final AbstractTranslatableIdMap threadObjects;

        ThreadInfo(@NotNull AbstractTranslatableIdMap threadObjects) {
            this.threadObjects = threadObjects;
        }
    }

    /**
     * Per-thread state for one decoding pass; processed, skipped and pending are counters the
     * worker updates.
     */
    abstract static class StoreState
    {
        final Checksum scratch;
        final OidIndex oidIndex;

        @NotNull
        final HeapGraphBuffer output;

        @NotNull
        final int[] indices;

        public int processed;
        public int skipped;
        public int pending;

        public StoreState(final @NotNull HeapGraphBuffer output, final @NotNull OidIndex oidIndex, final @NotNull int[] indices) {
            // Each state gets its own Checksum, so scratch is never shared between states.
            scratch = new Checksum();
            this.oidIndex = oidIndex;
            this.output = output;
            this.indices = indices;
        }

        @NotNull
        public abstract SnapshotPlatform createResult();

        @NotNull
        abstract public byte[] getBuffer(int size);
        public abstract int getParallelism();
        public abstract @Nullable
        Runnable getCompletion();

        @NotNull
        public final SnapshotPlatform input() { return createResult(); }

        @Nullable
        public final Runnable buffer() { return getCompletion(); }

        public final int offset() { return getParallelism(); }

        @NotNull
        public final byte[] bytes(int size) { return getBuffer(size); }
    }

    abstract static class Record
    {
        abstract void addObject(long baseOid, long baseAddress, int classId, long size);
        abstract void addArray(long baseOid, long baseAddress, int classId, long size);
        abstract void addPrimitiveArray(long baseOid, long baseAddress, int classId, long size);
        abstract void addReference(long baseOid, long offset, long address);

        public long oid;
        public long classOid;
        public long length;
        public long value;
        public int dataLength;
        public int elementType;
        public long offset;
        public int heapId;
        public long size;

        abstract void writeTo(HeapGraphBuffer output, int flags);

        final void setInstance(long oid, long classOid, int dataLength, long value) { addArray(oid, classOid, dataLength, value); }

        final void setObjectArray(long oid, long classOid, long length) { addReference(oid, classOid, length); }

        final void setString(long oid, long classOid, int length, long value) { addPrimitiveArray(oid, classOid, length, value); }

        final void setPrimitiveArray(long oid, long length, int elementType, long value) { addObject(oid, length, elementType, value); }

        final void applyTo(HeapGraphBuffer graph, int objectIndex) { writeTo(graph, objectIndex); }
    }

    /**
     * Worker that runs on the calling thread: parallelism 0, and its result is the sink itself.
     */
    static class ScanState extends StoreState
    {
        final Runnable completion;
        final HeapFormatSupport reader;
        /**
         * Allocated eagerly at 1024 * 1024 = 1,048,576 bytes for every ScanState, even one that
         * only reads small records.
         */
        byte[] buffer = new byte[1024 * 1024];
        final FileDataReader sink;
        /** Until the loader hands its own map on, a map of this pass alone. */
        @NotNull
        ThreadInfo threadInfo = new ThreadInfo(new AbstractTranslatableIdMap());

        @NotNull
        public ThreadInfo threadInfo() {
            return threadInfo;
        }

        @NotNull
        public HeapStorage getOutput() {
            // The constructor takes output as a HeapStorage and the field is final, so this cast
            // cannot fail for a ScanState.
            return ((HeapStorage)output);
        }

        @NotNull
        public FileDataReader getSink() {
            return sink;
        }

        public ScanState(final @NotNull FileDataReader sink, final @NotNull HeapStorage output,
            final @NotNull OidIndex oidIndex, final @NotNull int[] indices, final @NotNull Runnable completion, final @NotNull HeapFormatSupport statistics) {
            super(output, oidIndex, indices);
            // The statistics argument is kept under the name reader.
            this.reader = statistics;
            this.sink = sink;
            this.completion = completion;
        }

        /**
         * Reuses one buffer of at least 1 MB, replacing it only when a record is larger; the
         * buffer never shrinks.
         */
        @NotNull
        @Override
        public byte[] getBuffer(final int size) {
            byte[] buf = buffer;
            // Reallocates only on a strictly larger request; a request equal to the current length
            // reuses the array.
            if (size > buf.length) {
                Logger2.warn("MainThreadWorker: resizing buffer from " + buf.length + " to " + size);
                // Drops the old array before allocating the larger one so both need not be held at
                // once.
                buffer = null;
                // Sized to exactly the request, with no headroom, so a run of slowly growing
                // records reallocates each time. For example, requests of 1,048,577 and then
                // 2,097,152 bytes allocate twice.
                buf = new byte[size];
                buffer = buf;
            }

            // The first size bytes are filled from the sink before the buffer is returned, so
            // callers read data, not leftovers.
            sink.writeBytes(buf, size);

            // The array may be longer than size; bytes past size hold earlier data or zeros, so
            // callers must use size, not buf.length.
            return buf;
        }

        @Override
        public int getParallelism() {
            // Zero means no parallel workers; decoding stays on the calling thread.
            return 0;
        }

        @Override
        public @Nullable
        Runnable getCompletion() {
            return completion;
        }

        @NotNull
        @Override
        public SnapshotPlatform createResult() {
            // The sink doubles as the result, so every call returns the same FileDataReader rather
            // than a new object.
            return this.getSink();
        }
    }
}
