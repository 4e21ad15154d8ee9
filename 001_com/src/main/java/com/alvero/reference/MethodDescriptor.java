/*
 * Holds a method descriptor after it has been mapped through a ClassResolver. It also renders the
 * descriptor's parameter list as a comma-separated list of simple type names, which is cached and
 * interned on first use.
 */
package com.alvero.reference;

import com.alvero.graph.SignatureParser;
import com.alvero.alloc.TypeNames;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MethodDescriptor extends Reference {
    @Nullable
    private String formatted;

    private MethodDescriptor(@NotNull String value) {
        super(value);
    }

    @NotNull
    public static MethodDescriptor of(@NotNull ClassResolver resolver, @NotNull String descriptor) {
        String mappedDescriptor = resolver.resolveDescriptor(descriptor);
        MethodDescriptor methodDescriptor = new MethodDescriptor(mappedDescriptor);
        return methodDescriptor;
    }

    @NotNull
    public String getDescriptor() {
        return getValue();
    }

    /** The parameter list as shown to the user, as getFormattedDescriptor. */
    @NotNull
    public String getPresentableText() { return getFormattedDescriptor(); }

    @NotNull
    public String getFormattedDescriptor() {
        if (formatted == null) {
            // Interning lets equal formatted strings from different descriptors share one
            // instance.
            formatted = formatParameters(getDescriptor()).intern();
        }
        return formatted;
    }


    @NotNull
    private String formatParameters(@NotNull String name) {
        // The descriptor must begin with "(" and end with ")"; either check that fails calls
        // Checks.fail before any parsing starts.
        if (!name.startsWith("(")) Checks.fail();
        if (!name.endsWith(")")) Checks.fail();
        StringBuilder sb = new StringBuilder(name.length());
        sb.append('(');
        new SignatureParser() {
            @Override
            public void add(@NotNull String type) {
                // A length above 1 means a type already follows the opening "(", so a separator is
                // needed first.
                if (sb.length() > 1) sb.append(", ");
                sb.append(TypeNames.simpleNameOf(type));
            }
        }.parseSignature(name);
        sb.append(')');
        return sb.toString();
    }


    @NotNull
    @Override
    public String toString() {
        throw new UnsupportedOperationException();
    }
}
