/*
 * Reads a long attribute through whichever member index indexOfAnyMethod resolves from the
 * candidate names, returning -1 when none resolved.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

public class ChoiceAttr extends LongBasedValue {
    final int fieldIndex;

    public ChoiceAttr(@NotNull final String tag,
                      @NotNull final ClassInfo classInfo,
                      @NotNull final String... fieldNames) {
        super(tag, classInfo);
        // Resolved once at construction; -1 means none of fieldNames matched, and readLong then
        // returns -1 without touching the snapshot.
        fieldIndex = classInfo.indexOfAnyMethod(fieldNames);
    }

    @Override
    protected long readLong(@NotNull final HeapSnapshot snapshot, final int objectId) {
        if (fieldIndex == -1) {
            return -1L;
        }
        return snapshot.readField(objectId, fieldIndex);
    }
}
