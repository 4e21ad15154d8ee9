/*
 * Rebuilds offset-based java.time values from a snapshot object holding two references: a
 * ZoneOffset under "offset" and a local part under a member named by the subclass. readValue
 * resolves both references with readAs and passes them to combine, which each nested subclass
 * implements with the matching java.time factory. Each subclass hands its type's MIN constant to
 * DefaultedDecoder as the default. A missing field, an unreadable offset or a local part of the
 * wrong type all yield null.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TemporalAttr<T extends Comparable<?>> extends DefaultedDecoder {
    protected final int offsetIndex;
    protected final int valueIndex;

    private TemporalAttr(ClassInfo classInfo, @NotNull final String name, @NotNull final T defaultValue) {
        super(classInfo, defaultValue);
        offsetIndex = classInfo.indexOfField("offset");
        // The name comes from the subclass: "dateTime" for OffsetDateTimeAttr, "time" for
        // OffsetTimeAttr.
        valueIndex = classInfo.indexOfField(name);
    }

    @Nullable
    public T readValue(@NotNull final HeapSnapshot snapshot, final int objectId) {
        if (offsetIndex == -1 || valueIndex == -1) {
            return null;
        }
        // reference slots are read one position past the field index
        final int offsetId = snapshot.getRef(objectId, 1 + offsetIndex);
        final int valueId = snapshot.getRef(objectId, 1 + valueIndex);

        // The offset is checked first; if it cannot be read as a ZoneOffset, the result is null
        // before the local part is read.
        final ZoneOffset zoneOffset = readAs(snapshot, offsetId, ZoneOffset.class);
        if (zoneOffset == null) {
            return null;
        }
        // The local part may be null or of any Comparable type; combine's instanceof check decides
        // whether it is usable.
        final Comparable<?> localTime = readAs(snapshot, valueId, Comparable.class);
        //noinspection unchecked
        return combine(localTime, zoneOffset);
    }

    @Nullable
    abstract T combine(@Nullable Comparable<?> localPart, @NotNull ZoneOffset zoneOffset);

    @Nullable
    @Override
    public Object readRaw(@NotNull final HeapSnapshot snapshot, final int objectId) {
        return readValue(snapshot, objectId);
    }

    /**
     * @see OffsetDateTime
     */
    public static class OffsetDateTimeAttr extends TemporalAttr {

        public OffsetDateTimeAttr(@NotNull final ClassInfo classInfo) {
            super(classInfo, "dateTime", OffsetDateTime.MIN);
        }

        @Nullable
        OffsetDateTime toOffsetDateTime(@Nullable final Comparable<?> localPart,
                                        @NotNull final ZoneOffset zoneOffset) {
            // instanceof is false for null and for other types, so a LocalTime passed here yields
            // null rather than a ClassCastException.
            return localPart instanceof LocalDateTime
                    ? OffsetDateTime.of((LocalDateTime) localPart, zoneOffset)
                    : null;
        }

        @Nullable
        @Override
        Comparable combine(@Nullable final Comparable localPart,
                           @NotNull final ZoneOffset zoneOffset) {
            return toOffsetDateTime(localPart, zoneOffset);
        }

        @Nullable
        @Override
        public Object readRaw(@NotNull final HeapSnapshot snapshot, final int objectId) {
            return super.readValue(snapshot, objectId);
        }

    }

    /**
     * @see OffsetTime
     */
    public static class OffsetTimeAttr extends TemporalAttr {

        public OffsetTimeAttr(@NotNull final ClassInfo classInfo) {
            super(classInfo, "time", OffsetTime.MIN);
        }

        @Nullable
        OffsetTime toOffsetTime(@Nullable final Comparable<?> localPart,
                                @NotNull final ZoneOffset zoneOffset) {
            // Same guard as toOffsetDateTime, but only a LocalTime is accepted.
            return localPart instanceof LocalTime
                    ? OffsetTime.of((LocalTime) localPart, zoneOffset)
                    : null;
        }

        @Nullable
        @Override
        Comparable combine(@Nullable Comparable localPart, @NotNull ZoneOffset zoneOffset) {
            return toOffsetTime(localPart, zoneOffset);
        }

        @Nullable
        @Override
        public Object readRaw(@NotNull final HeapSnapshot snapshot, final int objectId) {
            return super.readValue(snapshot, objectId);
        }

    }
}
