/*
 * Shows an enum-like object by the name of the static field that refers to it, and uses that name
 * as both its value string and its sort key.
 */
package com.alvero.codec.value;

import com.alvero.allocation.ClassMetadata;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ValueFormatter;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.config.FieldRef;
import com.alvero.ui.TextOutput;
import com.alvero.support.Strings;

public class EnumType extends ValueFormatter implements EnumValue {

  public EnumType(@NotNull ClassMetadata classInfo) {
    super(classInfo);
  }

  @Override
  public void writeValue(@NotNull TextOutput out, @NotNull Heap heap, int linearId) {
    String enumName = readEnumName(heap, linearId);
    // Only a null name stops output, and that happens only when the matching FieldRef lookup
    // returns null.
    if (enumName == null) return;
    writeAssignment(out, enumName);
  }

  @NotNull
  public String getEnumName(@NotNull Heap heap, int linearId) {
    return Strings.nullToEmpty(readEnumName(heap, linearId));
  }

  @Override
  @NotNull
  public String valueString(@NotNull Heap heap, int linearId) {
    return Strings.nullToEmpty(readEnumName(heap, linearId));
  }

  // walks up the class hierarchy looking for the static field that holds this object
  @Nullable2
  private String readEnumName(Heap heap, int linearId) {
    ClassMetadata cls = classInfo;
    // layerId starts as the object's own class id while cls starts at classInfo, and both move up
    // together.
    int layerId = heap.getClassId(linearId);
    do {
      final int n = cls.getStaticFieldCount();
      for (int i = 0; i < n; i++) {
        // Static field i is read from reference slot 5 + i of the class object; a value equal to
        // linearId names this constant.
        if (heap.getReferenceField(layerId, 5 + i) == linearId) {
          FieldRef field = cls.getStaticField(i);
          return (field != null) ? field.getName() : null;
        }
      }
      layerId = cls.getSuperId();
      cls = heap.getClassMetadata(layerId);
    } while (layerId > 0);
    return "";
  }

  @Override
  public @NotNull Comparable sortKey(@NotNull Heap heap, int linearId) {
    return getEnumName(heap, linearId);
  }
}
