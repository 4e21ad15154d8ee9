/*
 * Maps a tree node to a non-null identifier of type IdType.
 */
package com.alvero.tree.model;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ElementIdMapper<ElementType, IdType> {
    @NotNull
    IdType map(@NotNull TreeNode<ElementType> element);
}
