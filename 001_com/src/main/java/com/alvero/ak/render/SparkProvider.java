/*
 * Supplies the tree data that a SparkTree lays out. Subclasses return the children of an element,
 * where null asks for the top level, and a weight for each element. After a change they call
 * notifyListeners, and each registered SparkProviderListener then gets onModelChanged.
 */
package com.alvero.ak.render;

import com.alvero.util2.Checks;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SparkProvider<ElementType> {
    @NotNull
    private final ArrayList<SparkProviderListener<ElementType>> listeners = new ArrayList<>();

    public abstract @NotNull ArrayList<? extends ElementType> getChildren(@Nullable ElementType parent);

    public abstract long getWeight(@NotNull ElementType element);

    /**
     * Serves as the identity SparkTree uses to match nodes with Objects.equals, and by default it
     * is the element itself.
     */
    public @NotNull Object toKey(@NotNull ElementType element) {
        return element;
    }

    public final void addListener(@NotNull SparkProviderListener<ElementType> listener) {
        if (listeners.contains(listener)) {
            Checks.fail();
        }
        listeners.add(listener);
    }

    public final void removeListener(@NotNull SparkProviderListener<ElementType> listener) {
        if (!listeners.remove(listener)) {
            Checks.fail();
        }
    }

    protected final void notifyListeners() {
        for (SparkProviderListener<ElementType> listener : listeners) {
            listener.onModelChanged(this);
        }
    }
}
