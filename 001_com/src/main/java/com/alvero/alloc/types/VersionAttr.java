/*
 * Formats a version object as major.minor.micro with an optional qualifier, reading the three
 * numbers through member indexes and the qualifier as a string field by name. describe substitutes
 * "<unknown>" when any index is missing, and writeValue and sortKey both reuse describe so display
 * and ordering agree. Ordering is by string, so "1.10.0" sorts before "1.2.0".
 */
package com.alvero.alloc.types;

import com.alvero.ui.Dimens;
import com.alvero.ui.IconTarget;
import com.alvero.support.StringUtils;
import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;
import com.alvero.dump.lookup.HeapValueReader;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VersionAttr extends ValueDecoder {

    private final int majorIndex;
    private final int minorIndex;
    private final int microIndex;

    public VersionAttr(@NotNull final ClassInfo classInfo) {
        super(classInfo);
        majorIndex = classInfo.indexOfMethod("major");
        minorIndex = classInfo.indexOfMethod("minor");
        microIndex = classInfo.indexOfMethod("micro");
    }

    @Override
    public void writeValue(@NotNull final IconTarget target,
                      @NotNull final HeapSnapshot snapshot,
                      final int objectId) {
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
        return StringUtils.orDefault(readVersionString(snapshot, objectId), "<unknown>");
    }

    @Nullable
    public String readVersionString(@NotNull final HeapSnapshot snapshot, final int objectId) {
        // All three members are required; if any is missing the null result becomes "<unknown>" in
        // describe.
        if (majorIndex == -1 || minorIndex == -1 || microIndex == -1) {
            return null;
        }
        // A missing or null qualifier becomes "", which suppresses both the trailing dot and the
        // qualifier below.
        final String qualifier = StringUtils.nullToEmpty(
                HeapValueReader.readStringField(snapshot, objectId, "qualifier", "", true));
        // Each long is concatenated as decimal: 1, 2, 3 with qualifier "final" gives
        // "1.2.3.final", and with no qualifier "1.2.3".
        return snapshot.readField(objectId, majorIndex)
                           + "."
                           + snapshot.readField(objectId, minorIndex)
                           + "."
                           + snapshot.readField(objectId, microIndex)
                           + (qualifier.isEmpty() ? "" : ".")
                           + (qualifier.isEmpty() ? "" : qualifier);
    }
}
