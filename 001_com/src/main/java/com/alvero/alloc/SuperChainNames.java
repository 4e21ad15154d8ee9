/*
 * Collects the internal names of a class and of every superclass reached through superIndex until
 * an index of 0. containsName then answers whether a given name appears anywhere in that chain.
 */
package com.alvero.alloc;

import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public final class SuperChainNames {
    protected final HashSet<String> names;

    SuperChainNames(@NotNull DataWriter writer, @NotNull ClassInfo classInfo) {
        this.names = new HashSet<>();
        ClassInfo current = classInfo;

        String name;
        // The starting class is always added, even when it has no superclass.
        do {
            name = current.getClassName();
            this.names.add(name);
            int superIndex = current.getSuperIndex();
            if(superIndex == 0) {
                break;
            }

            current = writer.getClassInfo(superIndex);
        } while(true);
    }

    public boolean containsName(@NotNull String name) { return contains(name); }

    public boolean contains(@NotNull String name) {
        return this.names.contains(name);
    }

    public HashSet<String> getNames() {
        return this.names;
    }
}
