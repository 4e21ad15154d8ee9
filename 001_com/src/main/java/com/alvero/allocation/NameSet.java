package com.alvero.allocation;

import com.alvero.annotations.NotNull;

import java.util.HashSet;

/**
 * Unordered set of the names of a class and of all of its superclasses.
 */
public final class NameSet
{

    /** names of the class the set has been built from, as well as of all of its superclasses */
    protected final HashSet<String> names;

    /**
     * Walks the superclass chain until a super id of 0, adding each class descriptor.
     */
    NameSet(@NotNull HeapStorage heap, @NotNull ClassMetadata klass) {
        this.names = new HashSet<String>();
        do {
            String name = klass.getDescriptor();
            names.add(name);
            int superId = klass.getSuperId();
            if (superId == 0) break;
            klass = heap.classOf(superId);
        } while (true);
    }

    public boolean containsName(@NotNull String className) {
        return names.contains(className);
    }

    /**
     * Returns the live set; changes made by the caller alter this NameSet.
     */
    public HashSet<String> getNames() {
        return names;
    }
}
