/*
 * Represents one reference slot as a heap item: the index of the referrer object, plus a field
 * index within it, or -1 when no field applies.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

public class FieldRef implements HeapItem {
    private final int referrerIndex;
    private final int fieldIndex;

    public FieldRef(int referrerIndex, int fieldIndex) {
        // The referrer index may not be zero. The field index is stored unchecked.
        this.referrerIndex = Preconditions2.requireNonZero(referrerIndex);
        this.fieldIndex = fieldIndex;
    }

    public final int getObjectId() { return referrerIndex; }

    public final int getReferrerIndex() {
        return referrerIndex;
    }

    /**
     * Gets field index in the referrer, or {@code -1} if there is none.
     */
    public final int getFieldIndex() {
        return fieldIndex;
    }

    @Nullable2
    @Override
    public FieldRef getRootReference() {
        return null;
    }

    /**
     * Returns true only when the field at fieldIndex of the referrer holds the referrer's own
     * index. A field index of -1 always yields false without reading the heap.
     */
    public boolean matches(@NotNull Heap heap) {
        return fieldIndex != -1 &&
                referrerIndex == heap.getReference(referrerIndex, fieldIndex);
    }
}
