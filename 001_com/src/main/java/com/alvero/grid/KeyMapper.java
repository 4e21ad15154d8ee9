/*
 * A function type that turns a Node into a non-null key of type IdType.
 */
package com.alvero.grid;

import com.alvero.annotations.NotNull;

@FunctionalInterface
public interface KeyMapper<ElementType, IdType> {
    @NotNull
    IdType map(@NotNull Node<ElementType> node);
}
