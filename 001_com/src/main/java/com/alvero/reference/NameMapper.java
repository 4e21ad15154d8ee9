package com.alvero.reference;

import org.jetbrains.annotations.Nullable;

/**
 * map the given name to its counterpart
 * return null if the name is not found
 */
public interface NameMapper {
    /**
     * Implementations may ignore the description.
     */
    @Nullable
    String map(@Nullable String name, @Nullable String description);
}
