/*
 * Holds a method descriptor that has been passed through the mapper, and offers it either raw or
 * as a readable list of simple parameter type names. mapDescriptor builds the readable form once
 * by walking the parameters with a SignatureParser callback; the result is then interned and
 * cached. Each alias getter returns one of these two strings.
 */
package com.alvero.config;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.graph.SignatureParser;
import com.alvero.allocation.TypeNames;

public class MethodDescriptor extends MappingName {
    @Nullable private String mappedDescriptor;

    private MethodDescriptor(@NotNull String descriptor) {
        super(descriptor);
    }

    @NotNull
    public static MethodDescriptor remap(@NotNull ObfuscationMapper mapper, @NotNull String descriptor) {
        descriptor = mapper.mapMethodDescriptor(descriptor);
        return new MethodDescriptor(descriptor);
    }

    @NotNull
    public String getDescriptor() {
        return getValue();
    }

    @NotNull
    public String getMappedDescriptor() {
        if (mappedDescriptor == null) {
            // Interning makes equal readable lists share one String, just as the constructor does
            // for the raw descriptor.
            mappedDescriptor = mapDescriptor(getDescriptor()).intern();
        }
        return mappedDescriptor;
    }

    // Names the callers use: the raw descriptor (getText, asString) and the readable parameter list.
    @NotNull public String getText() { return getDescriptor(); }
    @NotNull public String asString() { return getDescriptor(); }
    @NotNull public String format() { return getMappedDescriptor(); }
    @NotNull public String toDisplayString() { return getMappedDescriptor(); }
    @NotNull public String toSignatureString() { return getMappedDescriptor(); }
    @NotNull public String toReadable() { return getMappedDescriptor(); }
    @NotNull public String asText() { return getMappedDescriptor(); }
    @NotNull public String getParameterList() { return getMappedDescriptor(); }
    @NotNull public String getParameters() { return getMappedDescriptor(); }

    // Joins the simple names of the parameter types into "(a, b, ...)".
    @NotNull
    private String mapDescriptor(@NotNull String descriptor) {
        // Both checks must pass, so the descriptor must be a bare parenthesised parameter list;
        // one with a return type after ')' fails here.
        Preconditions.requireTrue(descriptor.startsWith("("));
        Preconditions.requireTrue(descriptor.endsWith(")"));

        StringBuilder builder = new StringBuilder(descriptor.length());
        builder.append('(');
        new SignatureParser() {
            @Override
            public void onParameterType(@NotNull String type) {
                // Before the first parameter the builder holds only '(' and has length 1, so no
                // separator is added. Types with simple names List and int give "(List, int)", and
                // no parameters give "()".
                if (builder.length() > 1) {
                    builder.append(", ");
                }
                builder.append(TypeNames.simpleName(type));
            }
        }.splitParameterTypes(descriptor);
        builder.append(')');

        return builder.toString();
    }

    @Override
    @NotNull
    public String toString() {
        // Throws on every call, so concatenating a MethodDescriptor into a string fails; take the
        // text from getDescriptor or getMappedDescriptor instead.
        throw new UnsupportedOperationException();
    }

}
