/*
 * Reads and writes one field, static or instance, found by reflection in a class or its
 * superclasses and then reached through a numeric id and typed hooks that a subclass supplies. The
 * constructor records the field's descriptor code and asks getFieldId once; get, getPrimitive and
 * set then check the instance and dispatch on that code. Primitive values cross the hooks as one
 * long: set encodes wrappers into it and get decodes it with MethodInvoker2.boxReturn, while
 * reference and array values pass as objects. For a static field the hooks get the class and a
 * null instance; for an instance field, a null class and the object.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class FieldAccessor<T> {
    /**
     * Used only in the error text built by checkValueType.
     */
    @NotNull
    private final String typeName;
    /**
     * The class given to the constructor when the field is static, otherwise null; handed to every
     * hook as its class argument.
     */
    @Nullable2
    private final Class<? extends T> staticClass;
    /**
     * First character of the field's type descriptor: a primitive letter such as 'I' or 'D', 'L'
     * for a class type or '[' for an array; it picks the primitive or object path in every
     * accessor.
     */
    private final int typeCode;
    /**
     * Obtained once from getFieldId and reused for every read and write through this accessor.
     */
    private final long fieldId;
    private final boolean isStatic;

    public FieldAccessor(@NotNull Class<? extends T> clazz, @NotNull String fieldName) throws Exception {
        // The lookup climbs superclasses, so an inherited field, private or not, is found too, but
        // a field declared only in an interface is not.
        Field field = findField(clazz, fieldName);
        isStatic = (field.getModifiers() & Modifier.STATIC) != 0;
        staticClass = isStatic ? clazz : null;
        Class<?> fieldType = field.getType();
        String signature = MethodInvoker2.typeSignature(fieldType);
        // For example int gives 'I', String gives 'L' and long[] gives '['.
        typeCode = signature.charAt(0);
        typeName = fieldType.getName();
        try {
            // The id is requested against the class given, which may be a subclass of the one that
            // declares the field.
            fieldId = getFieldId(clazz, fieldName, signature, isStatic);
        } catch (Exception t) {
            throw t;
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }

    /** Reads the named field of fieldHolder (declared in clazz or above) through the native accessor. */
    public static <T, ReturnType> ReturnType getField(@NotNull Class<? extends T> clazz, @NotNull String fieldName, @NotNull T fieldHolder) {
        // A new accessor is built on every call, so each read repeats the reflection lookup and
        // the id request.
        return NativeFieldAccessor.readField(clazz, fieldName, fieldHolder);
    }

    @NotNull
    private static Field findField(@NotNull Class<?> base, @NotNull String fieldName) throws NoSuchFieldException {
        // The nearest declaration wins: a field in a subclass hides a same-named one further up
        // the chain.
        for (Class<?> c = base; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                // continue
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(fieldName);
    }

    /**
     * The cast is unchecked, so a caller that asks for the wrong type gets a ClassCastException at
     * its own use of the result, not here.
     */
    @SuppressWarnings("unchecked")
    public <ReturnType> ReturnType get(@Nullable2 T instance) {
        checkInstance(instance);
        if (typeCode != 'L' && typeCode != '[') {
            // A double field, for example, comes back as raw bits, and boxReturn turns them into a
            // Double with Double.longBitsToDouble.
            return (ReturnType) MethodInvoker2.boxReturn(getPrimValue(staticClass, targetObject(instance), fieldId, typeCode), typeCode);
        } else {
            return (ReturnType) getObjectValue(staticClass, targetObject(instance), fieldId);
        }
    }

    /**
     * Returns the field in the hooks' long encoding, so float and double fields yield their bit
     * patterns rather than numeric values; reference and array fields are refused.
     */
    public long getPrimitive(@Nullable2 T instance) {
        checkInstance(instance);
        if (typeCode != 'L' && typeCode != '[') {
            return getPrimValue(staticClass, targetObject(instance), fieldId, typeCode);
        } else {
            throw new RuntimeException("Cannot get a value of non-primitive field");
        }
    }

    public int getInt(@Nullable2 T instance) {
        // The cast keeps the low 32 bits: a long field holding 4294967301 (2^32 + 5) reads as 5.
        return (int) getPrimitive(instance);
    }

    public boolean getBoolean(T instance) {
        // Any nonzero raw value counts as true.
        return getPrimitive(instance) != 0;
    }

    public void set(@Nullable2 T instance, @Nullable2 Object value) {
        checkInstance(instance);
        if (typeCode != 'L' && typeCode != '[') {
            // Null and wrappers that cannot widen to the field type are rejected before any
            // encoding is done.
            checkValueType(value);

            final long longValue;
            // Float and Double are tested before the general Number case because longValue would
            // truncate them; they are stored as bit patterns instead, with the float's int bits
            // sign-extended into the long.
            if (value instanceof Boolean) {
                longValue = Boolean.TRUE.equals(value) ? 1 : 0;
            } else if (value instanceof Float) {
                longValue = Float.floatToIntBits((Float)value);
            } else if (value instanceof Double) {
                longValue = Double.doubleToLongBits((Double)value);
            } else if (value instanceof Number) {
                longValue = ((Number)value).longValue();
            } else if (value instanceof Character) {
                longValue = ((Character)value).charValue();
            } else {
                throw new UnexpectedValueException(value);
            }
            setPrimValue(staticClass, targetObject(instance), fieldId, typeCode, longValue);
        } else {
            setObjectValue(staticClass, targetObject(instance), fieldId, value);
        }
    }

    private void checkInstance(@Nullable2 Object instance) {
        // Static fields accept null or any object here; targetObject then discards it.
        if (!isStatic && instance == null) {
            throw new IllegalArgumentException("Object must not be null when accessing an instance field");
        }
    }

    @Nullable2
    private T targetObject(T instance) {
        return isStatic ? null : instance;
    }

    private void checkValueType(@Nullable2 Object value) {
        if (value == null) {
            throw new IllegalArgumentException("Setting null to primitive field");
        }

        final boolean isCompatible;
        // Accepted wrappers follow Java's widening for integer types, so an Integer may be set to
        // a long field but not to a short one, while float, double, char and boolean fields take
        // only their own wrapper.
        switch (typeCode) {
            case 'C':
                isCompatible = value instanceof Character;
                break;
            case 'Z':
                isCompatible = value instanceof Boolean;
                break;
            case 'B':
                isCompatible = value instanceof Byte;
                break;
            case 'S':
                isCompatible = value instanceof Byte
                        || value instanceof Short;
                break;
            case 'I':
                isCompatible = value instanceof Byte
                        || value instanceof Short
                        || value instanceof Integer;
                break;
            case 'J':
                isCompatible = value instanceof Byte
                        || value instanceof Short
                        || value instanceof Integer
                        || value instanceof Long;
                break;
            case 'F':
                isCompatible = value instanceof Float;
                break;
            case 'D':
                isCompatible = value instanceof Double;
                break;
            // set calls this only on the primitive path, so typeCode is always a primitive letter
            // there.
            default:
                throw new UnexpectedValueException(typeCode);
        }

        if (!isCompatible) {
            throw new IllegalArgumentException("Cannot set " + value.getClass() + " value to " + typeName + " field");
        }
    }

    /**
     * Called once from the constructor; the returned id is passed back to all four value hooks.
     */
    protected abstract long getFieldId(@NotNull Class<?> clazz, @NotNull String fieldName, @NotNull String signature, boolean isStatic);

    /**
     * In every value hook, clazz is non-null only for static fields and instance is non-null only
     * for instance fields.
     */
    @Nullable2
    protected abstract Object getObjectValue(@Nullable2 Class<? extends T> clazz, @Nullable2 T instance, long fieldId);

    protected abstract void setObjectValue(@Nullable2 Class<? extends T> clazz, @Nullable2 T instance, long fieldId, @Nullable2 Object value);

    /**
     * Primitive values must use the same long encoding that set writes and boxReturn reads, e.g.
     * floats as their int bits.
     */
    protected abstract long getPrimValue(@Nullable2 Class<? extends T> clazz, @Nullable2 T instance, long fieldId, int typeCode);

    protected abstract void setPrimValue(@Nullable2 Class<? extends T> clazz, @Nullable2 T instance, long fieldId, int typeCode, long value);
}
