/*
 * Exposes a Descriptor as a HeapItem; both getters read the descriptor's final fields, so the
 * values cannot change after construction.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;

public class IndexedDescription implements HeapItem
{
    @NotNull
    private final Descriptor descriptor;

    public IndexedDescription(@NotNull Descriptor descriptor) {
        this.descriptor = descriptor;
    }

    public int getIndex() {
        return descriptor.index;
    }

    @NotNull
    public String getDescription() {
        String description = descriptor.description;
        return description;
    }
}
