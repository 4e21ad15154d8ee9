/*
 * Reads a wrapper collection by following the first of the given field names to the wrapped
 * object. Size and elements are then delegated to the reader that the wrapped object's class
 * reports.
 */
package com.alvero.collections.reader;

import com.alvero.appcontext.ClassModel;
import com.alvero.appcontext.HeapMemory;
import com.alvero.annotations.NotNull;

class IndirectCollectionReader extends CollectionReader {
    /**
     * Not final, so anonymous subclasses can replace it in an instance initializer.
     */
    int fieldOffset;

    IndirectCollectionReader(@NotNull ClassModel model, @NotNull String... names) {
        fieldOffset = model.indexOfInstanceFieldAny(names);
    }

    @Override
    public int scan(@NotNull HeapMemory heap, int address) {
        if (fieldOffset < 0)
            return noIndex;

        int ref = heap.readReference(address, 1 + fieldOffset);
        if (ref == 0)
            return noIndex;

        // A wrapped object whose class has no reader gives noIndex here and an empty cursor below.
        CollectionReader reader = heap.getObjectClass(ref).getLayout();
        if (reader == null)
            return noIndex;

        return reader.scan(heap, ref);
    }

    @Override
    @NotNull
    public final ElementCursor cursor(@NotNull HeapMemory heap, int address) {
        if (fieldOffset < 0)
            return emptyCursor;

        int ref = heap.readReference(address, 1 + fieldOffset);
        if (ref == 0)
            return emptyCursor;

        CollectionReader reader = heap.getObjectClass(ref).getLayout();
        return reader == null ? emptyCursor : reader.cursor(heap, ref);
    }
}
