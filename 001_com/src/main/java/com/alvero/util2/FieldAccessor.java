/*
 * Implements AbstractFieldAccessor's hooks for looking up a field id and reading or writing object
 * and primitive field values by passing each call's arguments straight to the matching Natives
 * method. The class, instance and field id reach Natives unchanged. readField is a shortcut that
 * builds a throwaway accessor for one field and reads it from a single instance.
 */
package com.alvero.util2;

import com.alvero.Natives;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FieldAccessor<T> extends AbstractFieldAccessor<T> {

  /**
   * Convenient method for reading one field and shutting it up.
   */
  public static <T, ReturnType> ReturnType readField(
      @NotNull Class<? extends T> clazz,
      @NotNull String fieldName,
      @NotNull T instance
  ) {
    // Any exception, whether from building the accessor or from reading, is rethrown wrapped in a
    // RuntimeException, so callers have no checked exception to handle.
    try {
      final AbstractFieldAccessor<T> accessor = new FieldAccessor<>(clazz, fieldName);
      return accessor.get(instance);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public FieldAccessor(@NotNull Class<?> clazz, @NotNull String fieldName) throws Exception {
    super(clazz, fieldName);
  }

  @Override
  protected long getFieldId(
      @NotNull Class<?> clazz, @NotNull String fieldName, @NotNull String fieldSignature, boolean isStatic
  ) {
    return Natives.getFieldId(clazz, fieldName, fieldSignature, isStatic);
  }

  @Nullable
  @Override
  protected Object getFieldObjectValueImpl(@Nullable Class<? extends T> clazz, @Nullable T instance, long fieldId) {
    return Natives.getFieldObjectValue(clazz, instance, fieldId);
  }

  @Override
  protected void setFieldObjectValueImpl(
      @Nullable Class<? extends T> clazz,
      @Nullable T instance,
      long fieldId,
      @Nullable Object object
  ) {
    Natives.setFieldObjectValue(clazz, instance, fieldId, object);
  }

  /**
   * Primitive values of every kind travel as a single long, with the int type code handed to
   * Natives unchanged.
   */
  @Override
  protected long getFieldPrimValueImpl(@Nullable Class<? extends T> clazz, @Nullable T instance, long fieldId, int type) {
    return Natives.getFieldPrimValue(clazz, instance, fieldId, type);
  }

  @Override
  protected void setFieldPrimValueImpl(
      @Nullable Class<? extends T> clazz,
      @Nullable T instance,
      long fieldId,
      int type,
      long instanceLong
  ) {
    Natives.setFieldPrimValue(clazz, instance, fieldId, type, instanceLong);
  }
}
