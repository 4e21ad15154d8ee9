/*
 * Holds a method's class name, name, signature and optional source as an immutable value whose
 * equality and hash use all four fields.
 */
package com.alvero.heapdump.phd;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Strings;
import com.alvero.support.Utils;

import java.util.Objects;

final class HprofMethod {

    public final @NotNull String name;

    public final @NotNull String signature;

    public final @NotNull String className;

    /**
     * May be null; equals compares it with Objects.equals, so two methods without a source match.
     */
    public final @Nullable2 String source;

    public HprofMethod(@NotNull String className, @NotNull String name, @NotNull String signature, @Nullable2 String source) {
        this.name = name;
        this.signature = signature;
        this.className = className;
        this.source = Strings.intern(source);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        HprofMethod method = (HprofMethod)o;

        if (!className.equals(method.className)) {
            return false;
        }
        if (!name.equals(method.name)) {
            return false;
        }
        if (!signature.equals(method.signature)) {
            return false;
        }

        return Objects.equals(source, method.source);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null source, and the same four fields as equals are
        // combined, so equal methods hash alike.
        return Utils.hashOfQuad(name.hashCode(), signature.hashCode(), className.hashCode(), Objects.hashCode(source));
    }

    @Override
    public String toString() {
        // The identity hash makes two equal instances print with different prefixes.
        return "HprofMethod@" + Integer.toHexString(System.identityHashCode(this)) + "{" +
            "class=" + className +
            " name=" + name +
            " signature=" + signature +
            " source=" + source +
            "}";
    }
}
