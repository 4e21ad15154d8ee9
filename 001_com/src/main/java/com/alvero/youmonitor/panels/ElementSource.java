/*
 * Abstract provider of Node2 items, where getChildren just delegates to itemsFor for the given
 * item.
 */
package com.alvero.youmonitor.panels;

import com.alvero.annotations.NotNull;

public abstract class ElementSource<T extends Node2> {
    public abstract T[] getItems();

    public abstract T[] itemsFor(@NotNull T one);

    public final T[] getChildren(@NotNull T one) {
        return itemsFor(one);
    }

}
