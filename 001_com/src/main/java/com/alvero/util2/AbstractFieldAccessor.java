package com.alvero.util2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link com.alvero.support.FieldAccessor} with the native hooks under the names that
 * {@link FieldAccessor} implements. T is the type of the field's value, so any object may be the
 * holder that {@link #get} and {@link #set} are given.
 */
public abstract class AbstractFieldAccessor<T> extends com.alvero.support.FieldAccessor<Object> {
  /**
   * Hands the class and field name straight to the parent, which looks up the field.
   */
  protected AbstractFieldAccessor(@NotNull Class<?> clazz, @NotNull String fieldName) throws Exception {
    super(clazz, fieldName);
  }

  /**
   * Both clazz and instance may be null, as the natives pass them through.
   */
  @Nullable
  protected abstract Object getFieldObjectValueImpl(@Nullable Class<? extends T> clazz, @Nullable T instance, long fieldId);

  protected abstract void setFieldObjectValueImpl(@Nullable Class<? extends T> clazz, @Nullable T instance, long fieldId, @Nullable Object object);

  /**
   * A primitive of any kind travels widened into one long; type says which kind it is.
   */
  protected abstract long getFieldPrimValueImpl(@Nullable Class<? extends T> clazz, @Nullable T instance, long fieldId, int type);

  protected abstract void setFieldPrimValueImpl(@Nullable Class<? extends T> clazz, @Nullable T instance, long fieldId, int type, long value);

  // The natives take the holder as a plain object; the casts only restore the hooks' declared types.
  @Override
  @SuppressWarnings("unchecked")
  protected final Object getObjectValue(@Nullable Class<?> clazz, @Nullable Object instance, long fieldId) {
    // Generic casts are erased at run time, so no ClassCastException arises at these calls.
    return getFieldObjectValueImpl((Class<? extends T>) clazz, (T) instance, fieldId);
  }

  @Override
  @SuppressWarnings("unchecked")
  protected final void setObjectValue(@Nullable Class<?> clazz, @Nullable Object instance, long fieldId, @Nullable Object value) {
    setFieldObjectValueImpl((Class<? extends T>) clazz, (T) instance, fieldId, value);
  }

  @Override
  @SuppressWarnings("unchecked")
  protected final long getPrimValue(@Nullable Class<?> clazz, @Nullable Object instance, long fieldId, int typeCode) {
    return getFieldPrimValueImpl((Class<? extends T>) clazz, (T) instance, fieldId, typeCode);
  }

  @Override
  @SuppressWarnings("unchecked")
  protected final void setPrimValue(@Nullable Class<?> clazz, @Nullable Object instance, long fieldId, int typeCode, long value) {
    setFieldPrimValueImpl((Class<? extends T>) clazz, (T) instance, fieldId, typeCode, value);
  }
}
