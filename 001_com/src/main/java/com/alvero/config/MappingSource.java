/*
 * Pairs a mapping format with the file it is read from, as an immutable value whose equals and
 * hashCode cover both parts.
 */
package com.alvero.config;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;

import java.io.File;
import java.util.Objects;

public final class MappingSource {
    /**
     * Stands for "no mappings": NONE is the only type the constructor accepts without a file.
     */
    @NotNull public static final MappingSource EMPTY = new MappingSource(DeobfuscatorType.NONE, null);

    @NotNull private final DeobfuscatorType type;
    @Nullable private final File file;

    public MappingSource(@NotNull DeobfuscatorType type, @Nullable File file) {
        // Every type other than NONE needs a file, so a type of MCP with a null file is rejected
        // here; NONE accepts either a file or null.
        if (type != DeobfuscatorType.NONE) {
            Preconditions.requireNonNull(file);
        }
        this.type = type;
        this.file = file;
    }

    @NotNull
    public DeobfuscatorType getType() {
        return type;
    }

    @Nullable
    public File getFile() {
        return file;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact getClass comparison behaves the same as instanceof here, because the class is
        // final.
        if (o == null || getClass() != o.getClass()) return false;
        MappingSource that = (MappingSource) o;
        return type == that.type &&
                Objects.equals(file, that.file);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, file);
    }

}
