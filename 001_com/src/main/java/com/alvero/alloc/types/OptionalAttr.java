/*
 * Decodes an object with a primitive value member and a presence member, showing "Empty" when the
 * presence slot reads zero and the value otherwise. Both indexes are resolved once in the
 * constructor; if either is -1 the decoder writes nothing and returns empty strings. Display and
 * sorting go through a PrimitiveValueNode built from the raw value slot, while describe formats
 * the same slot directly with PrimitiveValueNode.format.
 */
package com.alvero.alloc.types;

import com.alvero.ui.IconTarget;
import com.alvero.ui.render.value.PrimitiveValueNode;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;

import org.jetbrains.annotations.NotNull;

public class OptionalAttr extends ValueDecoder {
    private final int valueIndex;
    private final int isPresentIndex;

    public OptionalAttr(@NotNull ClassInfo classInfo) {
        super(classInfo);
        // Either lookup may yield -1; isValid checks both before any snapshot read.
        valueIndex = classInfo.indexOfMethod("value");
        isPresentIndex = classInfo.indexOfMethod("isPresent");
    }

    @Override
    public void writeValue(@NotNull final IconTarget target,
                      @NotNull final HeapSnapshot snapshot,
                      final int objectId) {
        if (!isValid()) {
            return;
        }
        // The prefix is written before the presence check, so an empty object shows the prefix
        // followed by "Empty".
        writePrefix(target);
        if (isEmpty(snapshot, objectId)) {
            target.appendText("Empty");
            return;
        }
        //noinspection unchecked
        valueReader(snapshot, objectId).writeTo(target);
    }

    @NotNull
    @Override
    public Comparable<?> sortKey(@NotNull final HeapSnapshot snapshot, int objectId) {
        if (!isValid()) {
            return "";
        }
        //noinspection unchecked
        return valueReader(snapshot, objectId).toComparable();

    }

    @NotNull
    @Override
    public String describe(@NotNull final HeapSnapshot snapshot, int objectId) {
        if (!isValid()) {
            return "";
        }
        if (isEmpty(snapshot, objectId)) {
            return "Empty";
        }
        return PrimitiveValueNode.format(typeInfo.typeOf(valueIndex), snapshot.readField(objectId, valueIndex), true);
    }

    private boolean isValid() {
        return valueIndex != -1 && isPresentIndex != -1;
    }

    /**
     * Any non-zero value in the presence slot counts as present: 1 is present, 0 is empty.
     */
    boolean isEmpty(@NotNull final HeapSnapshot snapshot, final int objectId) {
        final long longValue = snapshot.readField(objectId, isPresentIndex);
        return longValue == 0;
    }

    @NotNull
    PrimitiveValueNode valueReader(final HeapSnapshot snapshot, final int objectId) {
        return new PrimitiveValueNode(objectId,
                        0L,
                        typeInfo.descriptorOf(valueIndex),
                        snapshot.getSizeCalculator(),
                        typeInfo.typeOf(valueIndex),
                        snapshot.readField(objectId, valueIndex));
    }
}
