/*
 * Rebuilds a java.time.Period from a snapshot object's years, months and days members, giving the
 * inherited string-based decoding a real Period as its raw value.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import java.time.Period;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PeriodAttr extends ToStringDecoder {
    protected final int daysIndex;
    protected final int monthsIndex;
    protected final int yearsIndex;

    public PeriodAttr(@NotNull final ClassInfo classInfo) {
        super(classInfo);
        daysIndex = classInfo.indexOfMethod("days");
        monthsIndex = classInfo.indexOfMethod("months");
        yearsIndex = classInfo.indexOfMethod("years");
    }

    @Nullable
    public Period readPeriod(@NotNull final HeapSnapshot snapshot, final int objectId) {
        // Any of the three members missing gives null rather than a partial Period.
        if (daysIndex == -1 || monthsIndex == -1 || yearsIndex == -1) {
            return null;
        }
        // Each raw long is narrowed to int, keeping its low 32 bits, and Period.of takes years,
        // months, days in that order: slot values 1, 2, 3 give P1Y2M3D.
        return Period.of((int) snapshot.readField(objectId, yearsIndex),
                                    (int) snapshot.readField(objectId, monthsIndex),
                                    (int) snapshot.readField(objectId, daysIndex));
    }

    @Nullable
    @Override
    public Object readRaw(@NotNull final HeapSnapshot snapshot, final int objectId) {
        return readPeriod(snapshot, objectId);
    }

}
