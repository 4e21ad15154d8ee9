/*
 * Calls a method chosen by name and descriptor through a numeric id and abstract call hooks that a
 * subclass supplies. One constructor finds the method by reflection and builds its descriptor; the
 * other parses a descriptor given as text. Both record a bit mask of primitive parameters, the
 * return type code and the id from getMethodId. invoke and invokePrimitive check the target and
 * argument count, pack primitive arguments into a long array and route the call to the object or
 * primitive hook by return type code; typeSignature and boxReturn are shared with FieldAccessor.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Can be used to perform regular invocations of arbitrary method via its name, including private methods.
 * Values of primitive types are always stored in long values.
 */
public abstract class MethodInvoker2 {
    private final boolean isStatic;
    private final long methodId;
    /**
     * Compared with the argument count in checkArgs.
     */
    private final int paramCount;
    /**
     * First character of the return descriptor; 'L' and '[' select the object hook, every other
     * code the primitive hook.
     */
    private final int returnTypeCode;
    /**
     * Bit i is set when parameter i is primitive; e.g. (int, String, double) sets bits 0 and 2,
     * giving 5. The 32-parameter limit keeps every bit inside the long.
     */
    private final long primitiveArgMask;
    /**
     * The class when the method is static, otherwise null; passed to the hooks as their class
     * argument.
     */
    @Nullable2
    private final Class<?> staticClass;

    public MethodInvoker2(@NotNull Class<?> clazz, @NotNull String methodName, @NotNull Class<?>... paramTypes) throws Exception {
        // Checked before reflection, so an oversize parameter list fails first.
        Preconditions2.requireTrue(paramTypes.length <= 32);
        // Parameter types must match exactly, as getDeclaredMethod requires; no overload
        // resolution or boxing match is done.
        Method method = findMethod(clazz, methodName, paramTypes);
        isStatic = (method.getModifiers() & Modifier.STATIC) != 0;
        staticClass = isStatic ? clazz : null;
        paramCount = paramTypes.length;
        // Builds a JVM method descriptor, e.g. (ILjava/lang/String;)V for a void method taking int
        // and String.
        StringBuilder signatureBuilder = new StringBuilder();
        signatureBuilder.append('(');
        long mask = 0;
        long bit = 1;
        for (Class<?> param : paramTypes) {
            appendTypeSignature(signatureBuilder, param);
            if (param.isPrimitive()) {
                mask |= bit;
            }
            bit <<= 1;
        }
        signatureBuilder.append(')');
        int returnTypeSignaturePosition = signatureBuilder.length();
        appendTypeSignature(signatureBuilder, method.getReturnType());
        // The character right after ')' is the first one of the return descriptor.
        returnTypeCode = signatureBuilder.charAt(returnTypeSignaturePosition);
        primitiveArgMask = mask;
        try {
            // The id is requested from the class that declares the method, which may be a
            // superclass of clazz.
            methodId = getMethodId(method.getDeclaringClass(), methodName, signatureBuilder.toString(), isStatic);
        } catch (Exception t) {
            throw t;
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }

    /**
     * Staticness and descriptor come from the caller, so no reflection lookup runs and only
     * getMethodId can show whether the method exists.
     */
    public MethodInvoker2(@NotNull Class<?> clazz, @NotNull String methodName, @NotNull String signature, boolean isStatic) throws Exception {
        int paramCount = 0;
        int returnTypeSignaturePosition = -1;
        {
            long mask = 0;
            long bit = 1;
            boolean isArrayOrReferenceType = false;
            for (int idx = 0; idx < signature.length(); idx++) {
                final char ch = signature.charAt(idx);
                if (idx == 0) {
                    if (ch != '(') {
                        throw new IllegalArgumentException("Invalid signature: does not start with '(': " + signature);
                    }
                } else if (ch == ')') {
                    returnTypeSignaturePosition = idx + 1;
                    break;
                } else if (isArrayOrReferenceType) {
                    // Reference parameters run up to the next ';', which ends them; primitive arrays
                    // end at the element type code that follows the last '['.
                    if (ch == ';' || (signature.charAt(idx - 1) == '[' && ch != 'L' && ch != '[')) {
                        isArrayOrReferenceType = false;
                    }
                } else {
                    // Each character reaching here starts a new parameter: a primitive letter is
                    // the whole parameter, while L or [ starts one that the branch above skips to
                    // its end.
                    if (ch != 'L' && ch != '[') {
                        mask |= bit;
                    } else {
                        isArrayOrReferenceType = true;
                    }
                    paramCount++;
                    bit <<= 1;
                }
            }
            // Checked only after the whole parameter list has been scanned.
            Preconditions2.requireTrue(paramCount <= 32);
            this.isStatic = isStatic;
            staticClass = this.isStatic ? clazz : null;
            this.paramCount = paramCount;
            // With no ')' the position is still -1, and charAt throws
            // StringIndexOutOfBoundsException; so it does when the descriptor ends right at ')'.
            returnTypeCode = signature.charAt(returnTypeSignaturePosition);
            primitiveArgMask = mask;
        }
        try {
            methodId = getMethodId(clazz, methodName, signature, this.isStatic);
        } catch (Exception t) {
            throw t;
        } catch (Throwable t) {
            throw new Exception(t);
        }
    }

    /**
     * Walks from base up the superclass chain for an exact name and parameter match. A static
     * method found in a superclass is rejected with the exception raised for base, so a static
     * method is accepted only when base declares it, while inherited instance methods are
     * accepted. If nothing matches, the exception first raised for base is thrown.
     */
    @NotNull
    private Method findMethod(@NotNull Class<?> base, @NotNull String methodName, @NotNull Class<?>[] paramTypes) throws NoSuchMethodException {
        NoSuchMethodException firstFoundInHierarchy = null;
        for (Class<?> c = base; c != null; c = c.getSuperclass()) {
            try {
                Method result = c.getDeclaredMethod(methodName, paramTypes);
                if (firstFoundInHierarchy != null && (result.getModifiers() & Modifier.STATIC) != 0) {
                    // static methods are not overridable
                    throw firstFoundInHierarchy;
                }
                return result;
            } catch (NoSuchMethodException e) {
                if (firstFoundInHierarchy == null) {
                    firstFoundInHierarchy = e;
                }
                // continue
            }
        }
        throw firstFoundInHierarchy;
    }

    protected abstract long getMethodId(@NotNull Class<?> clazz, @NotNull String methodName, @NotNull String signature, boolean isStatic);

    /**
     * Void methods take the primitive path and come back as null from boxReturn. packArgs runs
     * after checkArgs, so it sees exactly paramCount arguments.
     */
    public Object invoke(@Nullable2 Object instance, @NotNull Object... args) {
        checkArgs(instance, args);
        if (returnTypeCode != 'L' && returnTypeCode != '[') {
            return boxReturn(
                    callPrimOrVoidMethod(staticClass, targetObject(instance), methodId, primitiveArgMask, returnTypeCode, args, packArgs(args)),
                    returnTypeCode);
        } else {
            return callObjectMethod(staticClass, targetObject(instance), methodId, primitiveArgMask, args, packArgs(args));
        }
    }

    /**
     * Returns the hook's raw long, so a double result arrives as its bit pattern rather than its
     * value.
     */
    public long invokePrimitive(@Nullable2 Object instance, @NotNull Object... args) {
        checkArgs(instance, args);
        if (returnTypeCode != 'L' && returnTypeCode != '[') {
            return callPrimOrVoidMethod(staticClass, targetObject(instance), methodId, primitiveArgMask, returnTypeCode, args, packArgs(args));
        } else {
            throw new RuntimeException("Cannot invoke a method with non-primitive return type");
        }
    }

    /**
     * args carries every argument as passed; argsArray is null when no parameter is primitive,
     * otherwise it holds encoded primitives at their own indices and 0 in reference slots.
     */
    protected abstract Object callObjectMethod(@Nullable2 Class<?> classOrNull, @Nullable2 Object instanceOrNull, long methodId,
                                               long primitiveArgMask, @NotNull Object[] args, @Nullable2 long[] argsArray);

    protected abstract long callPrimOrVoidMethod(@Nullable2 Class<?> classOrNull, @Nullable2 Object instanceOrNull, long methodId,
                                                            long primitiveArgMask, int returnTypeCode, @NotNull Object[] args, @Nullable2 long[] argsArray);

    /**
     * Encodes each argument in a primitive slot into a long: booleans as 1 or 0, floats and
     * doubles as bit patterns, other numbers via longValue and chars as their code. The array is
     * allocated only at the first primitive slot. Any wrapper is taken for any primitive
     * parameter, e.g. a Long for an int parameter is stored via longValue.
     */
    @Nullable2
    private long[] packArgs(@NotNull Object[] args) {
        long[] argsArray = null;
        {
            long bit = 1;
            for (int idx = 0; idx < args.length; idx++) {
                if ((primitiveArgMask & bit) != 0) {
                    Object arg = args[idx];
                    if (arg == null) {
                        throw new IllegalArgumentException("argument is null at " + idx + ", primitive wrapper expected");
                    }
                    if (argsArray == null) {
                        argsArray = new long[args.length];
                    }
                    final long argPrimitive;
                    // Float and Double come before Number so longValue does not truncate them.
                    if (arg instanceof Boolean) {
                        argPrimitive = Boolean.TRUE.equals(arg) ? 1 : 0;
                    } else if (arg instanceof Float) {
                        argPrimitive = Float.floatToIntBits((Float) arg);
                    } else if (arg instanceof Double) {
                        argPrimitive = Double.doubleToLongBits((Double) arg);
                    } else if (arg instanceof Number) {
                        argPrimitive = ((Number)arg).longValue();
                    } else if (arg instanceof Character) {
                        argPrimitive = ((Character) arg).charValue();
                    } else {
                        throw new IllegalArgumentException("Argument type mismatch at " + idx + ": passed " + arg.getClass()
                                + ", primitive wrapper expected");
                    }
                    argsArray[idx] = argPrimitive;
                }
                bit <<= 1;
            }
        }
        return argsArray;
    }

    /**
     * For example int[][] gives [[I, and java.util.Map.Entry gives Ljava/util/Map$Entry; because
     * getName keeps the $ of nested classes.
     */
    @NotNull
    public static String typeSignature(@NotNull Class<?> type) {
        StringBuilder result = new StringBuilder();
        appendTypeSignature(result, type);
        return result.toString();
    }

    private static void appendTypeSignature(@NotNull StringBuilder builder, @NotNull Class<?> type) {
        Class<?> parameterType = type;
        // Each array dimension adds one '[' before the element descriptor.
        while (parameterType.isArray()) {
            builder.append('[');
            parameterType = parameterType.getComponentType();
        }
        char typeCode;
        if (parameterType.equals(Byte.TYPE)) {
            typeCode = 'B';
        } else if (parameterType.equals(Character.TYPE)) {
            typeCode = 'C';
        } else if (parameterType.equals(Double.TYPE)) {
            typeCode = 'D';
        } else if (parameterType.equals(Float.TYPE)) {
            typeCode = 'F';
        } else if (parameterType.equals(Integer.TYPE)) {
            typeCode = 'I';
        } else if (parameterType.equals(Long.TYPE)) {
            typeCode = 'J';
        } else if (parameterType.equals(Short.TYPE)) {
            typeCode = 'S';
        } else if (parameterType.equals(Boolean.TYPE)) {
            typeCode = 'Z';
        } else if (parameterType.equals(Void.TYPE)) {
            typeCode = 'V';
        } else {
            // arrays are handled above
            builder.append('L');
            builder.append(parameterType.getName().replace('.', '/'));
            builder.append(';');
            return;
        }
        builder.append(typeCode);
    }

    /**
     * Static methods accept null or any instance; targetObject discards it before the call.
     */
    private void checkArgs(@Nullable2 Object instance, @NotNull Object[] args) {
        if (!isStatic && instance == null) {
            throw new IllegalArgumentException("Object must not be null when calling an instance method");
        }

        if (args.length != paramCount) {
            throw new IllegalArgumentException("Parameter count mismatch: "
                    + "passed " + args.length + " but expected " + paramCount);
        }
    }

    /**
     * Decodes a raw long into the wrapper for the type code: narrowing casts keep the low bits,
     * e.g. 257 as 'B' gives (byte) 1, and 'F' reads the low 32 bits as float bits. For 'V' the raw
     * value goes to requireZero and the result is null; reference and unknown codes throw.
     */
    @Nullable2
    static Object boxReturn(long returnPrimitive, int returnTypeCode) {
        final Object result;
        switch (returnTypeCode) {
            case 'V':
                result = null;
                Preconditions2.requireZero(returnPrimitive);
                break;
            case 'Z':
                result = returnPrimitive != 0;
                break;
            case 'B':
                result = (byte) returnPrimitive;
                break;
            case 'S':
                result = (short) returnPrimitive;
                break;
            case 'C':
                result = (char) returnPrimitive;
                break;
            case 'I':
                result = (int) returnPrimitive;
                break;
            case 'J':
                result = returnPrimitive;
                break;
            case 'D':
                result = Double.longBitsToDouble(returnPrimitive);
                break;
            case 'F':
                result = Float.intBitsToFloat((int) returnPrimitive);
                break;
            default:
                throw new UnexpectedValueException(returnTypeCode);
        }
        return result;
    }

    @Nullable2
    private Object targetObject(Object o) {
        return isStatic ? null : o;
    }
}
