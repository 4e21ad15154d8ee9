/*
 * Shows an object's m_originalLocation string field, converted by OsgiLoaderIndex.toBundlePath, as
 * a quoted value. The same converted string serves as description and sort key.
 */
package com.alvero.alloc.types;

import com.alvero.ui.Dimens;
import com.alvero.ui.IconTarget;
import com.alvero.support.StringUtils;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.OsgiLoaderIndex;
import com.alvero.alloc.ValueDecoder;
import com.alvero.dump.lookup.HeapValueReader;

import org.jetbrains.annotations.NotNull;

public class QuotedLocationAttr extends ValueDecoder {

    public QuotedLocationAttr(@NotNull final ClassInfo classInfo) {
        super(classInfo);
    }

    @Override
    public void writeValue(@NotNull final IconTarget target,
                      @NotNull final HeapSnapshot snapshot,
                      final int objectId) {

        // writeValue and sortKey both go through describe, so the displayed text and the ordering
        // always agree.
        target.appendGap(Dimens.GAP);
        target.appendText("\"");
        target.appendText(describe(snapshot, objectId));
        target.appendText("\"");
    }

    @NotNull
    @Override
    public Comparable<String> sortKey(@NotNull final HeapSnapshot snapshot, final int objectId) {
        return describe(snapshot, objectId);
    }

    @NotNull
    @Override
    public String describe(@NotNull final HeapSnapshot snapshot, final int objectId) {
        // nullToEmpty ensures toBundlePath always receives a non-null string, even when the field
        // read yields null.
        return OsgiLoaderIndex.toBundlePath(StringUtils.nullToEmpty(
                HeapValueReader.readStringField(snapshot, objectId, "m_originalLocation", "", true)));
    }
}
