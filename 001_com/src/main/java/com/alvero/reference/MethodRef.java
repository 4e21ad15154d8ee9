/*
 * Holds a method name mapped through a ClassResolver, keyed by the owner's held name, the
 * descriptor's held value and the given name; toString throws UnsupportedOperationException.
 */
package com.alvero.reference;

import org.jetbrains.annotations.NotNull;

public class MethodRef extends Reference {
    private MethodRef(@NotNull String value) {
        super(value);
    }

    @NotNull
    public String getName() {
        return getValue();
    }

    @NotNull
    public static MethodRef create(@NotNull ClassResolver resolver, @NotNull ClassRef owner,
                                   @NotNull MethodDescriptor methodDescriptor, @NotNull String name) {
        // Both the owner and the descriptor are already resolved, so the resolver receives mapped
        // strings.
        String mappedName = resolver.mapMethod(owner.getValue(), methodDescriptor.getValue(), name);
        return new MethodRef(mappedName);
    }

    @Override
    @NotNull
    public String toString() {
        throw new UnsupportedOperationException();
    }
}
