/*
 * Resolves an object's "value" reference field to the string it points to, supplying that as the
 * raw value for the inherited string-based decoding.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StringRefAttr extends ToStringDecoder {
    private final int valueIndex;

    public StringRefAttr(@NotNull ClassInfo classInfo) {
        super(classInfo);
        // -1 when the class has no such field; readStringRef then returns null.
        valueIndex = classInfo.indexOfField("value");
    }

    @Nullable
    public String readStringRef(@NotNull final HeapSnapshot snapshot, final int objectId) {
        if (valueIndex == -1) {
            return null;
        }
        final int ref = snapshot.getRef(objectId, 1 + valueIndex);
        // A zero reference gives the literal "Empty", so callers can tell an unset reference
        // ("Empty") from a missing field (null).
        return ref == 0 ? "Empty" : readString(snapshot, ref);
    }

    @Nullable
    @Override
    public Object readRaw(@NotNull final HeapSnapshot snapshot, final int objectId) {
        return readStringRef(snapshot, objectId);
    }

}
