package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;
import com.alvero.ui.IconTarget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the decoders whose value, read by readRaw, is shown and sorted by its text.
 */
public abstract class ToStringDecoder extends ValueDecoder {

  protected ToStringDecoder(@NotNull ClassInfo classInfo) {
    super(classInfo);
  }

  /**
   * The decoded value, or null when the object's fields do not give one.
   */
  @Nullable
  public abstract Object readRaw(@NotNull HeapSnapshot snapshot, int objectId);

  /**
   * The text of a string object; null for a null reference.
   */
  @Nullable
  public String readString(@NotNull HeapSnapshot snapshot, int objectId) {
    // 0 gives null without touching the snapshot.
    return objectId == 0 ? null : snapshot.readString(objectId, false);
  }

  @NotNull
  public String formatValue(@NotNull HeapSnapshot snapshot, int objectId) {
    Object raw = readRaw(snapshot, objectId);
    return raw == null ? "" : raw.toString();
  }

  public void describe(@NotNull IconTarget target, @NotNull HeapSnapshot snapshot, int objectId) {
    String text = formatValue(snapshot, objectId);
    // Empty text appends nothing, so a null value adds nothing to the target.
    if (!text.isEmpty()) appendValue(target, text);
  }

  @Override
  public void writeValue(@NotNull IconTarget r, @NotNull HeapSnapshot h, int recordIndex) {
    describe(r, h, recordIndex);
  }

  @NotNull
  @Override
  public Comparable<?> sortKey(@NotNull HeapSnapshot h, int recordIndex) {
    // Sorting is by text, so "10" comes before "9" for numeric values.
    return formatValue(h, recordIndex);
  }

  @NotNull
  @Override
  public String describe(@NotNull HeapSnapshot h, int recordIndex) {
    return formatValue(h, recordIndex);
  }
}
