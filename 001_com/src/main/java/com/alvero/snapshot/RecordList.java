/*
 * Stores one record type in an int-keyed sparse array, on top of the meta and version kept by
 * MetaRecordList. Every read, write and walk goes to that one array: iterator() yields key/record
 * pairs, intIterator() projects just their keys, and the forEach-style methods hand each index and
 * record to a consumer.
 */
package com.alvero.snapshot;

import com.google.protobuf.GeneratedMessage;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.collections.KeyedValue;
import com.alvero.ae.statistics.SparseArray;

import java.util.Iterator;

public abstract class RecordList<RecordType, MetaType extends GeneratedMessage, RecordBuilderType extends GeneratedMessage.Builder<RecordBuilderType>>
        extends MetaRecordList<MetaType, RecordBuilderType>
        implements Iterable<KeyedValue<RecordType>> {

    @NotNull
    private final SparseArray<RecordType> store;

    public RecordList(@NotNull final MetaType meta) {
        super(meta);
        store = SparseArray.create();
    }

    public RecordList(@NotNull final RecordList<RecordType, MetaType, RecordBuilderType> other) {
        super(other);
        // The copy takes its store from store.copy() instead of sharing other.store, while the
        // meta is shared through the super constructor.
        store = other.store.copy();
    }

    @Nullable2
    public RecordType getRecord(final int key) {
        return store.get(key);
    }

    @NotNull
    public RecordType requireRecord(final int key) {
        return store.getOrThrow(key);
    }

    public final void setRecord(final int key, @Nullable2 final RecordType instance) {
        store.put(key, instance);
    }

    public final int size() {
        return store.getSize();
    }

    @Override
    void clearAt(final int key) {
        // Clearing writes null at the key through put rather than calling a separate remove.
        store.put(key, null);
    }

    @Override
    void clear() {
        store.clear();
    }

    public final boolean hasRecords() {
        // Builds a fresh iterator on each call and answers whether it yields any entry, rather
        // than checking size().
        return iterator().hasNext();
    }

    public final void addListener(@NotNull final SparseArray.IndexedConsumer<RecordType> consumer) {
        // Despite the name, nothing is registered for later: the consumer runs over the current
        // entries at once through store.forEach. forEachRecord, forEachEntry and forEach all route
        // here.
        store.forEach(consumer);
    }

    public final void forEachRecord(@NotNull final SparseArray.IndexedConsumer<RecordType> consumer) { addListener(consumer); }

    @Override
    @NotNull
    public final Iterator<KeyedValue<RecordType>> iterator() {
        return store.iterator();
    }

    @Override
    @NotNull
    public IntCursor intIterator() {
        return new IntCursor() {

            // Each cursor takes its own iterator over the store, so keys come out in the same
            // order as iterator() gives them.
            final Iterator<? extends KeyedValue<?>> source = RecordList.this.iterator();

            @Override
            public int nextInt() {
                return source.next().getKey();
            }

            @Override
            public boolean hasNext() {
                return source.hasNext();
            }
        };
    }

    public final void forEachEntry(@NotNull final SparseArray.IndexedConsumer<RecordType> consumer) { addListener(consumer); }

    /** A two-argument (index, record) consumer; a one-argument lambda still goes to Iterable.forEach. */
    public final void forEach(@NotNull final SparseArray.IndexedConsumer<RecordType> consumer) { addListener(consumer); }
}
