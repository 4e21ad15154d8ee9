package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

/**
 * Rebuilds a ZonedDateTime from its "zone", "offset" and "dateTime" fields.
 */
public class ZonedDateTimeValue extends DefaultValueReader<ZonedDateTime> {
  private final int offsetIndex;
  private final int dateTimeIndex;
  private final int zoneIndex;

  public ZonedDateTimeValue(@NotNull ClassMetadata cls) {
    super(cls, ZonedDateTime.of(LocalDateTime.MIN, ZoneOffset.MIN));
    offsetIndex = cls.indexOfInstanceField("offset");
    dateTimeIndex = cls.indexOfInstanceField("dateTime");
    zoneIndex = cls.indexOfInstanceField("zone");
  }

  @Nullable2
  public ZonedDateTime readZonedDateTime(@NotNull Heap heap, int objectAddr) {
    // All three fields must exist, or the result is null.
    if (offsetIndex == -1 || dateTimeIndex == -1 || zoneIndex == -1) return null;
    // A region zone reads as its id; when there is none, or the id is not known here, the stored
    // offset is the zone.
    String id = readTyped(heap, heap.readReference(objectAddr, 1 + zoneIndex), String.class);
    ZoneId zone = null;
    try {
      zone = id != null ? ZoneId.of(id) : null;
    }
    catch (RuntimeException e) {
      // unknown zone id
    }
    // The offset is read only when the zone id gave no zone. A null offset leaves the whole result
    // null.
    if (zone == null) zone = readTyped(heap, heap.readReference(objectAddr, 1 + offsetIndex), ZoneOffset.class);
    LocalDateTime dateTime = readTyped(heap, heap.readReference(objectAddr, 1 + dateTimeIndex), LocalDateTime.class);
    // ZonedDateTime.of moves a local time that falls in a gap of the zone's rules forward by the
    // length of the gap.
    return zone != null && dateTime != null ? ZonedDateTime.of(dateTime, zone) : null;
  }

  @Override
  @Nullable2
  public ZonedDateTime readObject(@NotNull Heap heap, int objectAddr) {
    return readZonedDateTime(heap, objectAddr);
  }
}
