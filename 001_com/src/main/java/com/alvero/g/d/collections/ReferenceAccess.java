/*
 * Reads a collection that wraps another one through a single named field, handing both size and
 * entry walks to the wrapped object's own layout.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

class ReferenceAccess extends FlaggedEntryAccess {
    private final int referenceOffset;

    ReferenceAccess(@NotNull final ClassInfo info, @NotNull final String field) {
        referenceOffset = info.indexOfField(field);
    }

    /**
     * Exposes the wrapped field's index as found at construction, negative when the field is
     * absent.
     */
    public int getReferenceOffset() {
        return referenceOffset;
    }

    @Override
    public int size(@NotNull HeapSnapshot snapshot, int id) {
        // NO_INDEX marks a missing field or a null reference, while -1 marks a wrapped object with
        // no layout.
        if (referenceOffset < 0) return NO_INDEX;
        final int wrapped = snapshot.getRef(id, referenceOffset + 1);
        if (wrapped == 0) return NO_INDEX;
        final ArrayElements wrappedLayout = snapshot.getClassInfoOf(wrapped).getLayout();
        return wrappedLayout != null ? wrappedLayout.size(snapshot, wrapped) : -1;
    }

    @Override
    @NotNull
    public final EntryCursor childOf(@NotNull final HeapSnapshot snapshot, final int id) {
        if (referenceOffset < 0) return EMPTY_ENTRIES;
        final int wrapped = snapshot.getRef(id, referenceOffset + 1);
        if (wrapped == 0) return EMPTY_ENTRIES;

        final ArrayElements wrappedLayout = snapshot.getClassInfoOf(wrapped).getLayout();
        // Only a wrapped FlaggedEntryAccess layout can supply entries; any other layout yields an
        // empty cursor rather than its plain elements.
        if (!(wrappedLayout instanceof FlaggedEntryAccess)) return EMPTY_ENTRIES;
        return ((FlaggedEntryAccess) wrappedLayout).childOf(snapshot, wrapped);
    }

    @Override
    @NotNull
    public ArrayCursor iterator(@NotNull HeapSnapshot snapshot, int id) {
        return childOf(snapshot, id);
    }
}
