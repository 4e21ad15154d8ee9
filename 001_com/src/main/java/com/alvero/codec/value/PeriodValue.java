/*
 * Rebuilds a java.time.Period from an object's primitive "years", "months" and "days" fields, so
 * readObject can return it as a plain object.
 */
package com.alvero.codec.value;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;

import java.time.Period;

public class PeriodValue extends TypedValueReader {

  protected final int daysIndex;
  protected final int monthsIndex;
  protected final int yearsIndex;

  public PeriodValue(@NotNull ClassMetadata classInfo) {
    super(classInfo);
    daysIndex = classInfo.indexOfPrimitiveField("days");
    monthsIndex = classInfo.indexOfPrimitiveField("months");
    yearsIndex = classInfo.indexOfPrimitiveField("years");
  }

  @Nullable2
  public Period readPeriod(@NotNull Heap heap, int objectIndex) {
    // If any of the three fields is absent, the result is null rather than a partial period.
    if (daysIndex == -1 || monthsIndex == -1 || yearsIndex == -1) {
      return null;
    }

    // Each raw long is narrowed to int for Period.of; for example, years 1, months 2 and days 3
    // give P1Y2M3D.
    int years = (int) heap.readPrimitive(objectIndex, yearsIndex);
    int months = (int) heap.readPrimitive(objectIndex, monthsIndex);
    int days = (int) heap.readPrimitive(objectIndex, daysIndex);
    return Period.of(years, months, days);
  }

  @Override
  @Nullable2
  public Object readObject(@NotNull Heap heap, int objectIndex) {
    return readPeriod(heap, objectIndex);
  }
}
