package com.alvero.heapdump.phd;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.allocation.HeapStorage;
import com.alvero.support.Checksum;
import com.alvero.ag.log.Logger2;

/**
 * Drives a pass over heap dump records, sending decoded objects to a HeapGraphBuffer through
 * Worker instances.
 */
abstract class GraphWriter
{
    abstract void process(FileDataReader sink, HprofSnapshotLoader.BaseSubTagHandler subTagHandler);

    abstract void startPass();
    abstract void endPass();

    /**
     * Per-thread state for one decoding pass; processed, skipped and pending are counters the
     * worker updates.
     */
    abstract static class Worker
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

        public Worker(final @NotNull HeapGraphBuffer output, final @NotNull OidIndex oidIndex, final @NotNull int[] indices) {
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
    }

    abstract static class EdgeSink
    {
        abstract void addObject(long baseOid, long baseAddress, int classId, long size);
        abstract void addArray(long baseOid, long baseAddress, int classId, long size);
        abstract void addPrimitiveArray(long baseOid, long baseAddress, int classId, long size);
        abstract void addReference(long baseOid, long offset, long address);

        public long baseOid;
        public long baseAddress;
        public long size;
        public long address;
        public int classId;
        public int flags;
        public long offset;
        public int depth;
        public long length;

        abstract void writeTo(HeapGraphBuffer output, int flags);
    }

    /**
     * Worker that runs on the calling thread: parallelism 0, and its result is the sink itself.
     */
    static class MainThreadWorker extends Worker
    {
        final Runnable completion;
        final HeapFormatSupport statistics;
        byte[] buffer = new byte[1024 * 1024];
        final FileDataReader sink;

        @NotNull
        public HeapStorage getOutput() {
            return ((HeapStorage)output);
        }

        @NotNull
        public FileDataReader getSink() {
            return sink;
        }

        public MainThreadWorker(final @NotNull FileDataReader sink, final @NotNull HeapStorage output,
            final @NotNull OidIndex oidIndex, final @NotNull int[] indices, final @NotNull Runnable completion, final @NotNull HeapFormatSupport statistics) {
            super(output, oidIndex, indices);
            this.statistics = statistics;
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
            if (size > buf.length) {
                Logger2.warn("MainThreadWorker: resizing buffer from " + buf.length + " to " + size);
                // Drops the old array before allocating the larger one so both need not be held at
                // once.
                buffer = null;
                buf = new byte[size];
                buffer = buf;
            }

            // The first size bytes are filled from the sink before the buffer is returned, so
            // callers read data, not leftovers.
            sink.writeBytes(buf, size);

            return buf;
        }

        @Override
        public int getParallelism() {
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
            return this.getSink();
        }
    }
}
