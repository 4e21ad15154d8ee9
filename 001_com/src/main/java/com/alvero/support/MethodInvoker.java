/*
 * Concrete MethodInvoker2 whose lookup and call hooks each forward their arguments unchanged to
 * the matching static method of Natives, leaving argument checking, packing and boxing to the base
 * class.
 */
package com.alvero.support;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

public class MethodInvoker extends MethodInvoker2 {
    public MethodInvoker(@NotNull Class<?> clazz, @NotNull String methodName, @NotNull Class<?>... paramTypes) throws Exception {
        super(clazz, methodName, paramTypes);
    }

    @Override
    protected long getMethodId(@NotNull Class<?> clazz, @NotNull String name, @NotNull String signature, boolean isStatic) {
        return Natives.getMethodId(clazz, name, signature, isStatic);
    }

    @Override
    protected Object callObjectMethod(@Nullable2 Class<?> clazz, @Nullable2 Object instance, long methodId, long primitiveArgMask, @NotNull Object[] args, @Nullable2 long[] argsArray) {
        return Natives.callObjectMethod(clazz, instance, methodId, primitiveArgMask, args, argsArray);
    }

    /**
     * Hands back the raw long result; MethodInvoker2.invoke boxes it according to returnTypeCode.
     */
    @Override
    protected long callPrimOrVoidMethod(@Nullable2 Class<?> clazz, @Nullable2 Object instance, long methodId, long primitiveArgMask, int returnTypeCode, @NotNull Object[] args, @Nullable2 long[] argsArray) {
        return Natives.callPrimOrVoidMethod(clazz, instance, methodId, primitiveArgMask, returnTypeCode, args, argsArray);
    }
}
