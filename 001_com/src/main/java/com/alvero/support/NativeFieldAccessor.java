/*
 * Concrete FieldAccessor whose id lookup and four value hooks each forward their arguments
 * unchanged to the matching static method of Natives.
 */
package com.alvero.support;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

public final class NativeFieldAccessor<T> extends FieldAccessor<T> {
    public NativeFieldAccessor(@NotNull Class<? extends T> clazz, @NotNull String fieldName) throws Exception {
        super(clazz, fieldName);
    }

    /**
     * Builds a fresh accessor on each call and reads fieldHolder through it; any Exception,
     * checked or not, such as NoSuchFieldException when no class in the chain declares the name,
     * is rethrown wrapped in RuntimeException.
     */
    public static <T, ReturnType> ReturnType readField(@NotNull Class<? extends T> clazz, @NotNull String fieldName,
                                              @NotNull T fieldHolder) {
        try {
            return new NativeFieldAccessor<T>(clazz, fieldName).get(fieldHolder);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected long getFieldId(@NotNull Class<?> clazz, @NotNull String fieldName, @NotNull String signature, boolean isStatic) {
        return Natives.getFieldId(clazz, fieldName, signature, isStatic);
    }

    @Nullable2
    @Override
    protected Object getObjectValue(@Nullable2 Class<? extends T> clazz, @Nullable2 T instance, long fieldId) {
        return Natives.getFieldObjectValue(clazz, instance, fieldId);
    }

    @Override
    protected void setObjectValue(@Nullable2 Class<? extends T> clazz, @Nullable2 T instance, long fieldId, @Nullable2 Object value) {
        Natives.setFieldObjectValue(clazz, instance, fieldId, value);
    }

    @Override
    protected long getPrimValue(@Nullable2 Class<? extends T> clazz, @Nullable2 T instance, long fieldId, int typeCode) {
        // Natives must return primitives in the long encoding that FieldAccessor.get decodes with
        // boxReturn.
        return Natives.getFieldPrimValue(clazz, instance, fieldId, typeCode);
    }

    @Override
    protected void setPrimValue(@Nullable2 Class<? extends T> clazz, @Nullable2 T instance, long fieldId, int typeCode, long value) {
        Natives.setFieldPrimValue(clazz, instance, fieldId, typeCode, value);
    }
}
