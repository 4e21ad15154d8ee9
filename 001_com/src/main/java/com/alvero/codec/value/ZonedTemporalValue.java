/*
 * Reads java.time offset types from heap objects that hold a ZoneOffset reference in "offset" and
 * a local time or date-time reference in a second field. readZoned reads both references, decodes
 * each with readTyped and asks the subclass's withOffset to combine them. It returns null when a
 * field is missing, the offset cannot be read or the value is not of the expected type. The two
 * nested classes supply the field name and a sample value: "time" with OffsetTime.MIN and
 * "dateTime" with OffsetDateTime.MIN.
 */
package com.alvero.codec.value;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;

abstract public class ZonedTemporalValue<T extends Comparable<?>> extends DefaultValueReader {

  protected final int offsetIndex;
  protected final int valueIndex;

  /**
   * The constructor is private, so only the nested classes can extend this class; the sample value
   * is passed on to DefaultValueReader.
   */
  private ZonedTemporalValue(@NotNull ClassMetadata classInfo, @NotNull String valueFieldName, @NotNull T classSample) {
    super(classInfo, classSample);
    offsetIndex = classInfo.indexOfInstanceField("offset");
    valueIndex = classInfo.indexOfInstanceField(valueFieldName);
  }

  @Nullable2
  public T readZoned(@NotNull Heap heap, int objectIndex) {
    if (offsetIndex == -1 || valueIndex == -1) {
      return null;
    }

    // Reference fields sit at 1 plus their instance field index, matching NullableStringValue.
    int offsetObject = heap.readReference(objectIndex, 1 + offsetIndex);
    int valueObject = heap.readReference(objectIndex, 1 + valueIndex);

    ZoneOffset offset = readTyped(heap, offsetObject, ZoneOffset.class);
    // Without an offset no zoned value can be built, so the result is null even if the local value
    // is readable.
    if (offset == null) {
      return null;
    }

    // The value may come back null or of another type; both nested withOffset versions then return
    // null through their instanceof check.
    Comparable<?> value = readTyped(heap, valueObject, Comparable.class);
    return withOffset(value, offset);
  }

  @SuppressWarnings({"unchecked"})
  @Nullable2
  abstract T withOffset(@Nullable2 Comparable<?> value, @NotNull ZoneOffset offset);

  @Override
  @Nullable2
  public Object readObject(@NotNull Heap heap, int objectIndex) {
    return readZoned(heap, objectIndex);
  }

  /**
   * Extends the raw type, so withOffset takes and returns a raw Comparable.
   */
  public static class OffsetTimeValue extends ZonedTemporalValue {

    public OffsetTimeValue(@NotNull ClassMetadata classInfo) {
      super(classInfo, "time", OffsetTime.MIN);
    }

    @Nullable2
    OffsetTime toOffsetTime(@Nullable2 Comparable<?> value, @NotNull ZoneOffset offset) {
      // A LocalTime of 10:15 with offset +02:00 gives 10:15+02:00.
      if (value instanceof LocalTime) {
        return OffsetTime.of((LocalTime) value, offset);
      } else {
        return null;
      }
    }

    @SuppressWarnings("unchecked")
    @Nullable2
    @Override
    Comparable withOffset(@Nullable2 Comparable value, @NotNull ZoneOffset offset) {
      return toOffsetTime(value, offset);
    }

    @Override
    @Nullable2
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Object readObject(@NotNull Heap heap, int objectIndex) {
      return super.readZoned(heap, objectIndex);
    }
  }

  /**
   * Same scheme as OffsetTimeValue, but reading the "dateTime" field and producing an
   * OffsetDateTime.
   */
  public static class OffsetDateTimeValue extends ZonedTemporalValue {

    public OffsetDateTimeValue(@NotNull ClassMetadata classInfo) {
      super(classInfo, "dateTime", OffsetDateTime.MIN);
    }

    @Nullable2
    OffsetDateTime toOffsetDateTime(@Nullable2 Comparable<?> value, @NotNull ZoneOffset offset) {
      // Only a LocalDateTime is accepted; any other decoded type or null yields null.
      if (value instanceof LocalDateTime) {
        return OffsetDateTime.of((LocalDateTime) value, offset);
      } else {
        return null;
      }
    }

    @Override
    @Nullable2
    @SuppressWarnings("unchecked")
    Comparable withOffset(@Nullable2 Comparable value, @NotNull ZoneOffset offset) {
      return toOffsetDateTime(value, offset);
    }

    @Override
    @Nullable2
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Object readObject(@NotNull Heap heap, int objectIndex) {
      return super.readZoned(heap, objectIndex);
    }
  }
}
