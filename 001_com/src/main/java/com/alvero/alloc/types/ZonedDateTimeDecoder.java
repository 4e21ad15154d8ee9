/*
 * Rebuilds a zoned date-time from three referenced objects in the snapshot: a zone, an offset and
 * a local date-time, each decoded through readTyped. The zone's string id is preferred, and the
 * offset serves as the zone only when that id is missing or rejected. The result is null unless
 * both a zone and a date-time were obtained.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ZonedDateTimeDecoder extends DefaultedDecoder {
  protected final int offsetIndex;
  protected final int dateTimeIndex;
  protected final int zoneIndex;

  public ZonedDateTimeDecoder(@NotNull ClassInfo clazz) {
    super(clazz, ZonedDateTime.of(LocalDateTime.MIN, ZoneOffset.MIN));
    offsetIndex = clazz.indexOfField("offset");
    dateTimeIndex = clazz.indexOfField("dateTime");
    zoneIndex = clazz.indexOfField("zone");
  }

  @Nullable
  public ZonedDateTime readZonedDateTime(@NotNull HeapSnapshot snapshot, int objectId) {
    if (offsetIndex == -1 || dateTimeIndex == -1 || zoneIndex == -1)
      return null;

    String id = readTyped(snapshot, snapshot.getRef(objectId, 1 + zoneIndex), String.class);
    ZoneId zone = null;
    // ZoneId.of throws for ids it cannot parse or resolve; any throw is swallowed and leaves zone
    // null so the offset is tried.
    try {
      zone = id != null ? ZoneId.of(id) : null;
    }
    catch (Throwable e) {
      // Bad zone ID
    }
    if (zone == null)
      zone = readTyped(snapshot, snapshot.getRef(objectId, 1 + offsetIndex), ZoneOffset.class);
    LocalDateTime dateTime = readTyped(snapshot, snapshot.getRef(objectId, 1 + dateTimeIndex), LocalDateTime.class);
    return zone != null && dateTime != null ? ZonedDateTime.of(dateTime, zone) : null;
  }

  @Override
  @Nullable
  public Object readRaw(@NotNull HeapSnapshot snapshot, int objectId) {
    return readZonedDateTime(snapshot, objectId);
  }
}
