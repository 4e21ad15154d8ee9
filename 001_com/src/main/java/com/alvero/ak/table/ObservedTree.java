package com.alvero.ak.table;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An ElementTree that also keeps a set of Column observers.
 */
public abstract class ObservedTree<ElementType> extends ElementTree<ElementType> {

  private final @NotNull ObserverSet<ElementType> observers = new ObserverSet<>();

  public ObservedTree(@NotNull final ElementType[] roots) {
    super(roots);
  }

  public ObservedTree(@NotNull final ElementType[] roots, @Nullable final ObjectFilter<? super ElementType> filter) {
    super(roots, filter);
  }

  @SuppressWarnings("WeakerAccess")
  public final @NotNull ObserverSet<ElementType> getObservers() {
    return observers;
  }

  /**
   * Returns whatever ObserverSet.add returns for the column.
   */
  public final Column<ElementType> register(@NotNull final Column<ElementType> column) {
    return observers.add(column);
  }

  public final void subscribe2(@NotNull Column<ElementType> column) {
    register(column);
    bindObserver(column);
  }

  /**
   * Removes the column from the observer set.
   */
  public final void bindObserver(@Nullable Column<ElementType> column) {
    observers.remove(column);
  }


}
