/*
 * Base for readers that decode a heap object into a typed Java value through readObject.
 * valueString, writeValue and sortKey all derive from that value's toString, with null shown as an
 * empty string.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ui.TextOutput;

public abstract class TypedValueReader<T> extends ValueFormatter {
  public TypedValueReader(@NotNull ClassMetadata classInfo) {
    super(classInfo);
  }

  @Override
  public void writeValue(@NotNull TextOutput output, @NotNull Heap heap, int objectAddr) {
    String s = valueString(heap, objectAddr);
    // An empty string, from a null value or an empty toString, writes nothing at all.
    if (s.isEmpty()) return;
    writeAssignment(output, s);
  }

  @Override
  @NotNull
  public Comparable<?> sortKey(@NotNull Heap heap, int objectAddr) {
    return valueString(heap, objectAddr);
  }

  @Override
  @NotNull
  public String valueString(@NotNull Heap heap, int objectAddr) {
    Object value = readObject(heap, objectAddr);
    String result = value == null ? "" : value.toString();

    return result;
  }

  @Nullable2
  public abstract T readObject(@NotNull Heap heap, int objectAddr);

  @Nullable2
  public static <T> T readTyped(@NotNull Heap heap, int objectAddr, @NotNull Class<T> typeOfValue) {
    // Address 0 is treated as a null reference.
    if (objectAddr == 0) return null;

    ValueFormatter formatter = heap.getClassInfo(objectAddr).getValueFormatter();
    // Returns null unless the object's class uses a TypedValueReader and the decoded value is an
    // instance of typeOfValue. For example, asking for UUID.class from a HalfFloatReader object
    // gives null.
    if (!(formatter instanceof TypedValueReader)) return null;
    Object result = ((TypedValueReader)formatter).readObject(heap, objectAddr);

    return typeOfValue.isInstance(result) ? typeOfValue.cast(result) : null;
  }
}
