package com.alvero.reference;

import com.alvero.util2.Checks;

import java.io.File;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FilterSpec {
    @NotNull
    public static final FilterSpec none = new FilterSpec(ObfuscatorKind.NONE, null);

    @NotNull
    private final ObfuscatorKind type;

    @Nullable
    private final File file;

    public FilterSpec(@NotNull ObfuscatorKind type, @Nullable File file) {
        if (type == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // Any kind but NONE needs a file, and without one Checks.fail is called; NONE may have
            // a file or none.
            if (type != ObfuscatorKind.NONE && file == null) {
                Checks.fail();
            }

            this.type = type;
            this.file = file;
        }
    }

    @NotNull
    public ObfuscatorKind getType() {
        ObfuscatorKind result;
        if ((result = this.type) == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    @Nullable
    public File getFile() {
        return this.file;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            FilterSpec that = (FilterSpec)o;
            return this.type == that.type && Objects.equals(this.file, that.file);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.type, this.file);
    }
}
