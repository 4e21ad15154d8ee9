/*
 * Reads an offset object's total-seconds member and turns it into a ZoneOffset, with
 * ZoneOffset.MIN given to the base class as its default; readRaw returns the same value.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;

import java.time.ZoneOffset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ZoneOffsetDecoder extends DefaultedDecoder {
  private final int totalSecondsIndex;

  public ZoneOffsetDecoder(@NotNull ClassInfo clazz) {
    super(clazz, ZoneOffset.MIN);
    totalSecondsIndex = clazz.indexOfMethod("totalSeconds");
  }

  @Nullable
  public ZoneOffset readOffset(@NotNull HeapSnapshot snapshot, int objectId) {
    if (totalSecondsIndex == -1)
      return null;

    // ofTotalSeconds throws DateTimeException outside ±18 hours, that is ±64800 seconds.
    return ZoneOffset.ofTotalSeconds((int)snapshot.readField(objectId, totalSecondsIndex));
  }

  @Override
  @Nullable
  public Object readRaw(@NotNull HeapSnapshot snapshot, int objectId) {
    return readOffset(snapshot, objectId);
  }
}
