/*
 * Abstract source of a tree of weighted elements, where childrenOf(null) yields the top level,
 * plus a registry of listeners that subclasses call through notifyListeners when the data changes.
 * keyOf lets elements be matched across rebuilds; by default the element is its own key.
 */
package com.alvero.ae.render;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

import java.util.ArrayList;

public abstract class ElementModel<ElementType> {
  private final @NotNull ArrayList<ModelListener<ElementType>> listeners = new ArrayList<>();

  public abstract @NotNull ArrayList<? extends ElementType> childrenOf(@Nullable2 ElementType element);
  public abstract long getWeight(@NotNull ElementType element);
  public @NotNull Object keyOf(@NotNull ElementType element) {
    return element;
  }

  public final void addListener(@NotNull ModelListener<ElementType> listener) {
    // Each listener may be registered only once, and removing one that is not registered fails the
    // precondition.
    Preconditions2.requireFalse(this.listeners.contains(listener));
    listeners.add(listener);
  }

  public final void removeListener(@NotNull ModelListener<ElementType> listener) {
    Preconditions2.requireTrue(this.listeners.remove(listener));
  }

  protected final void notifyListeners() {
    for (var listener : listeners) {
      listener.onModelChanged(this);
    }
  }
}
