/*
 * Tree node naming an owner class plus a boolean flag, with a mutable list of child nodes.
 * Equality and hashing use only the owner and the flag, so two nodes match regardless of their
 * children.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;

import java.util.ArrayList;

public final class DominatorEntry implements HeapItem
{
    @NotNull
    private final ClassName owner;
    private final boolean topLevel;
    /**
     * Children can be added after the node is stored, because they play no part in equals or
     * hashCode.
     */
    public final ArrayList<DominatorEntry> children = new ArrayList<DominatorEntry>();

    public DominatorEntry(@NotNull ClassName owner, boolean topLevel) {
        this.owner = owner;
        this.topLevel = topLevel;
    }

    @NotNull
    public final ClassName getOwner() {
        return this.owner;
    }

    public boolean isTopLevel() {
        return topLevel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DominatorEntry that = (DominatorEntry) o;

        if (topLevel != that.topLevel) return false;
        return owner.equals(that.owner);
    }

    @Override
    public int hashCode() {
        int result = owner.hashCode();
        result = Utils.combineHash(result, topLevel ? 1 : 0);
        return result;
    }
}
