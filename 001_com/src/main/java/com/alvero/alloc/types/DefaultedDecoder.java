package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;
import com.alvero.ui.IconTarget;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the decoders whose value is a java.time or similar object read by readRaw: it is shown
 * as " = " and its text, and sorts as itself, or as the default value when it cannot be read.
 */
public abstract class DefaultedDecoder extends ValueDecoder {
  @NotNull protected final ClassInfo classInfo;
  /**
   * Stands in for any value that readRaw does not give as a Comparable.
   */
  @NotNull private final Comparable<?> defaultValue;

  protected DefaultedDecoder(@NotNull ClassInfo classInfo, @NotNull Comparable<?> defaultValue) {
    super(classInfo);
    this.classInfo = classInfo;
    this.defaultValue = defaultValue;
  }

  /**
   * The decoded value, or null when the object's fields do not give one.
   */
  @Nullable
  public abstract Object readRaw(@NotNull HeapSnapshot heap, int index);

  @NotNull
  public Comparable<?> readValue(@NotNull HeapSnapshot heap, int index) {
    Object raw = readRaw(heap, index);
    // Both null and a non-Comparable raw value give defaultValue, so sorting never sees null.
    return raw instanceof Comparable ? (Comparable<?>)raw : defaultValue;
  }

  @NotNull
  public String formatValue(@NotNull HeapSnapshot heap, int index) {
    Object raw = readRaw(heap, index);
    // Null shows as "", which describe then skips.
    return raw == null ? "" : raw.toString();
  }

  public void describe(@NotNull IconTarget target, @NotNull HeapSnapshot heap, int index) {
    String text = formatValue(heap, index);
    // Nothing is appended for an empty text, so an unreadable value adds nothing to the target.
    if (!text.isEmpty()) appendValue(target, text);
  }

  @Override
  public void writeValue(@NotNull IconTarget r, @NotNull HeapSnapshot h, int recordIndex) {
    describe(r, h, recordIndex);
  }

  @NotNull
  @Override
  public Comparable<?> sortKey(@NotNull HeapSnapshot h, int recordIndex) {
    Comparable<?> key = readValue(h, recordIndex);
    return key != null ? key : defaultValue;
  }

  @NotNull
  @Override
  public String describe(@NotNull HeapSnapshot h, int recordIndex) {
    return formatValue(h, recordIndex);
  }

  @Nullable
  protected static <T> T readTyped(@NotNull HeapSnapshot heap, int objectId, @NotNull Class<T> type) {
    // A string object has no decoder of its own, so its text is read directly.
    if (objectId != 0 && type == String.class) return type.cast(heap.readString(objectId, false));
    return readAs(heap, objectId, type);
  }

  @Nullable
  protected static <T> T readObject(@NotNull HeapSnapshot heap, int objectId, @NotNull Class<T> type) { return readAs(heap, objectId, type); }

  /**
   * The value that the decoder of the referenced object reads, if it is of the given type; null
   * for a null reference or an object without such a decoder.
   */
  @Nullable
  protected static <T> T readAs(@NotNull HeapSnapshot heap, int objectId, @NotNull Class<T> type) {
    if (objectId == 0) return null;
    ValueDecoder decoder = heap.getClassInfoOf(objectId).getExtraInfo();
    // Only DefaultedDecoder decoders are asked; a ToStringDecoder or any other decoder yields
    // null.
    Object raw = decoder instanceof DefaultedDecoder ? ((DefaultedDecoder)decoder).readRaw(heap, objectId) : null;
    // A value of another type gives null instead of a ClassCastException.
    return type.isInstance(raw) ? type.cast(raw) : null;
  }
}
