/*
 * Holds a method name mapped through the mapper. The lookup is keyed by the owner's name, the
 * descriptor's raw text and the original name.
 */
package com.alvero.config;

import com.alvero.annotations.NotNull;

public class MethodRef extends MappingName {
    private MethodRef(@NotNull String name) {
        super(name);
    }

    @NotNull
    public String getName() {
        return getValue();
    }

    @NotNull
    public static MethodRef remap(@NotNull ObfuscationMapper mapper, @NotNull ClassName owner, @NotNull MethodDescriptor descriptor, @NotNull String name) {
        name = mapper.mapMethodName(owner.getValue(), descriptor.getValue(), name);
        return new MethodRef(name);
    }

    @Override
    @NotNull
    public String toString() {
        // Always throws; read the name through getName instead.
        throw new UnsupportedOperationException();
    }

}
