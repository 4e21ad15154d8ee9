/*
 * Holds a table's protobuf meta message and a version number, and leaves the records to
 * subclasses: clearing them, filling a record builder for a key, building a record from it, and
 * listing the stored keys as a primitive int cursor.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Message;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.util.PrimitiveIterator;

public abstract class MetaRecordList<MetaType extends GeneratedMessage, RecordBuilderType extends GeneratedMessage.Builder<RecordBuilderType>> {

    int version;

    @NotNull
    protected MetaType meta;

    public MetaRecordList(final @NotNull MetaType meta) {
        this.version = 0;
        this.meta = meta;
    }

    public MetaRecordList(final @NotNull MetaRecordList<MetaType, RecordBuilderType> other) {
        this.version = 0;
        // The meta is shared with the source rather than rebuilt; protobuf messages are immutable,
        // so both lists see the same meta until either calls setMeta.
        this.meta = other.meta;
        this.version = other.version;
    }

    @NotNull
    public final MetaType getMeta() {
        return meta;
    }

    @NotNull
    public MetaType getProto() { return getMeta(); }

    public void setMeta(final @NotNull MetaType n) {
        this.meta = n;
    }

    abstract void clear();

    abstract void clearAt(int i);

    @Nullable2
    public abstract Message buildRecord(final int key, @NotNull final RecordBuilderType builder);

    abstract void fillRecord(int key, @NotNull final RecordBuilderType builder);

    @NotNull
    public abstract IntCursor intIterator();

    @NotNull
    static IntCursor emptyIntIterator() {
        return new CountingIntCursor(0, 0);
    }

    public interface IntCursor extends PrimitiveIterator.OfInt {
    }

    /**
     * Yields current, current+1, up to limit-1; for (2, 5) that is 2, 3, 4, and (0, 0), as used by
     * emptyIntIterator, yields nothing.
     */
    static class CountingIntCursor implements IntCursor {

        private int current;
        private final int limit;

        public CountingIntCursor(int current, int limit) {
            this.current = current;
            this.limit = limit;
        }

        @Override
        public int nextInt() {
            // The limit is not checked here, so callers must test hasNext before each call.
            return current++;
        }

        @Override
        public boolean hasNext() {
            return current < limit;
        }
    }

    // Names under which the views read and write these tables.
    public final int getVersion() { return version; }

    /**
     * Goes through setMeta, so a subclass that overrides setMeta also changes what set does.
     */
    public void set(final @NotNull MetaType n) { setMeta(n); }
}
