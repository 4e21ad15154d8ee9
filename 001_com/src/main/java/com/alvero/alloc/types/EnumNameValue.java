/*
 * Finds an enum constant's name by scanning the static reference slots of the object's class, and
 * then of its superclasses, for a slot that points back at the object. It returns the name of that
 * static field. describe, formatEnumName and sortKey pass the result through notNull, while
 * writeValue appends nothing when it is null.
 */
package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;
import com.alvero.reference.FieldRef;
import com.alvero.ui.IconTarget;
import com.alvero.util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnumNameValue extends ValueDecoder implements EnumClassType {

  public EnumNameValue(@NotNull ClassInfo classInfo) {
    super(classInfo);
  }

  @SuppressWarnings("WeakerAccess")
  public @NotNull String formatEnumName(final @NotNull HeapSnapshot heap, int objIndex) {
    return StringUtil.notNull(readEnumName(heap, objIndex));
  }

  /**
   * Return decoded enum name, if it is possible
   *
   * @param objIndex  object index to query
   * @return enum name
   */
  @Override
  public @NotNull String describe(@NotNull HeapSnapshot heap, final int objIndex) {
    return StringUtil.notNull(readEnumName(heap, objIndex));
  }

  @Override
  public void writeValue(@NotNull IconTarget b, @NotNull HeapSnapshot heap, int objIndex) {
    String name = readEnumName(heap, objIndex);
    if (name == null) return;
    appendValue(b, name);
  }

  private @Nullable String readEnumName(HeapSnapshot heap, int objIndex) {
    // Loop over self and parents and look for class' added static fields
    int classIndex = heap.getClassId(objIndex);
    ClassInfo classInfo = typeInfo;
    while (true) {
      int staticCount = classInfo.getStaticFieldCount();
      for (int i = 0; i < staticCount; i++) {
        // Static field i is read from slot i + 5 of the class object's references.
        long ref = heap.getRef(classIndex, i + 5);
        if (ref == objIndex) {
          FieldRef field = classInfo.getStaticField(i);
          // A matching slot with no field metadata gives null, which writeValue treats as nothing
          // to show.
          return field != null ? field.getName() : null;
        }
      }
      // Moves to the superclass. The loop stops once the index is zero or less, so that class is
      // never scanned.
      classIndex = classInfo.getSuperIndex();
      classInfo = heap.getClassInfo(classIndex);
      if (classIndex <= 0) break;
    }
    // If no slot matches anywhere, the result is an empty string rather than null, so writeValue
    // still appends an empty value.
    return "";
  }

  @Override
  public @NotNull Comparable sortKey(@NotNull HeapSnapshot heap, int objIndex) {
    return formatEnumName(heap, objIndex);
  }
}
