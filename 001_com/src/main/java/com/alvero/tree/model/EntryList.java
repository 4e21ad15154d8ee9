/*
 * Collects tree nodes in two phases. While unsealed, add and replace fill a hash set, and each
 * stores the node's getDeepestVisible() result rather than the node passed in. After seal, and
 * only then, isEmpty, first, getItems and getIds may read the set. Nothing clears the seal, so a
 * sealed list stays read-only. Equality and hash depend only on the stored nodes.
 */
package com.alvero.tree.model;

import com.alvero.util2.Checks;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A mutable set of items with a seal.
 */
public final class EntryList<ElementType> {
    private final @NotNull HashSet<TreeNode<ElementType>> items = new HashSet<>();
    /**
     * Set by seal and never reset; checkMutable requires it false and checkReadable requires it
     * true.
     */
    private boolean sealed;

    public static <T> @NotNull EntryList<T> create() {
        return new EntryList<>();
    }

    private EntryList() {
    }

    public @NotNull EntryList<ElementType> seal() {
        sealed = true;
        return this;
    }

    public @NotNull EntryList<ElementType> snapshot() { return seal(); }

    // The same members under the names the tree key actions (ak/ag/actions) use; empty() is raw so that
    // empty().with(row) takes the row's element type.
    @SuppressWarnings("rawtypes")
    public static @NotNull EntryList empty() { return create(); }

    /** Selects just this node and seals the list. */
    public @NotNull EntryList<ElementType> with(@NotNull TreeNode<ElementType> item) { return replace(item).seal(); }

    public @NotNull TreeNode<ElementType> getFirst() { return first(); }

    public boolean isEmpty() {
        checkReadable();
        return items.isEmpty();
    }

    public @NotNull TreeNode<ElementType> first() {
        checkReadable();
        requireNotEmpty();
        // HashSet iteration order is unspecified, so with several items this is whichever node the
        // iteration yields first, not necessarily the earliest added.
        return items.stream().findFirst().get();
    }

    public @NotNull Set<? extends TreeNode<ElementType>> getItems() {
        checkReadable();
        // Returns the backing set itself, not a copy.
        return items;
    }

    public @NotNull Set<Integer> getIds() {
        checkReadable();
        var r = new HashSet<Integer>();
        items.forEach(x -> r.add(x.getIndex()));
        return r;
    }

    public @NotNull EntryList<ElementType> add(@NotNull TreeNode<ElementType> item) {
        checkMutable();
        items.add(item.getDeepestVisible());
        return this;
    }

    public @NotNull EntryList<ElementType> replace(@NotNull TreeNode<ElementType> item) {
        checkMutable();
        items.clear();
        // Going through add keeps the unsealed check and the deepest-visible mapping for the
        // single replacement node.
        add(item);
        return this;
    }

    private void requireNotEmpty() {
        if (isEmpty()) {
            throw new IllegalStateException("Selection is empty");
        }
    }

    private void checkMutable() {
        Checks.checkFalse(sealed);
    }

    private void checkReadable() {
        Checks.checkTrue(sealed);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return o instanceof EntryList<?> that && Objects.equals(items, that.items);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(items);
    }
}
