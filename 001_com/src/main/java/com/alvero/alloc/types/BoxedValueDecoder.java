package com.alvero.alloc.types;

import com.alvero.alloc.ClassInfo;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.alloc.ValueDecoder;
import com.alvero.ui.IconTarget;
import com.alvero.ui.render.value.PrimitiveValueNode;

import org.jetbrains.annotations.NotNull;

import java.util.Set;

/**
 * Shows boxed primitives and atomics as " = " and their first primitive field.
 */
public class BoxedValueDecoder extends ValueDecoder {
  /**
   * Only the class names listed here count as boxed for isBoxedType.
   */
  private static final Set<String> BOXED_TYPE_NAMES = Set.of(
    "java.lang.Boolean", "java.lang.Byte", "java.lang.Character", "java.lang.Double", "java.lang.Float",
    "java.lang.Integer", "java.lang.Long", "java.lang.Short", "java.util.concurrent.atomic.AtomicInteger",
    "java.util.concurrent.atomic.AtomicLong", "java.util.concurrent.atomic.AtomicBoolean");

  /**
   * Names must match exactly; subclasses and unlisted types such as AtomicReference do not count.
   */
  public static boolean isBoxedType(@NotNull String typeName) {
    return BOXED_TYPE_NAMES.contains(typeName);
  }

  public BoxedValueDecoder(@NotNull ClassInfo classInfo) {
    super(classInfo);
  }

  /**
   * False here: a boxed value always has its primitive field.
   */
  public boolean isNullable() {
    return false;
  }

  @Override
  public void writeValue(@NotNull IconTarget r, @NotNull HeapSnapshot h, int recordIndex) {
    writeSeparator(r);
    // A new sample is built on every call; writeValue and sortKey read the field separately.
    newSample(h, recordIndex).render(r);
  }

  @NotNull
  @Override
  public Comparable<?> sortKey(@NotNull HeapSnapshot h, int recordIndex) {
    // Sorts on the sample's comparable form, built from the same field 0 that writeValue shows.
    return newSample(h, recordIndex).toComparable();
  }

  @NotNull
  @Override
  public String describe(@NotNull HeapSnapshot h, int recordIndex) {
    // Field 0 is taken as the wrapped value: each listed type has its primitive as the first field.
    return PrimitiveValueNode.format(typeInfo.getMethodTypeChar(0), h.readField(recordIndex, 0), true);
  }

  @NotNull
  protected PrimitiveValueNode newSample(@NotNull HeapSnapshot h, int recordIndex) {
    // The method, its type char and the value all use index 0, matching describe.
    return new PrimitiveValueNode(recordIndex, 0L, typeInfo.getMethod(0), h.getSizeCalculator(), typeInfo.getMethodTypeChar(0),
                                  h.readField(recordIndex, 0));
  }
}
