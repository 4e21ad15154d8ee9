/*
 * Pairs an integer index with a non-null description; EMPTY is one shared zero-length array for
 * callers with no descriptors.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;

public class Descriptor
{
    public static final Descriptor[] EMPTY = new Descriptor[0];

    public final int index;
    @NotNull
    public final String description;

    public Descriptor(int index, @NotNull String description) {
        this.index = index;
        this.description = description;
    }
}
