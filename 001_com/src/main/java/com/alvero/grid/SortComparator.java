/*
 * Holds a comparator together with its reverse, built once, and a sort order that picks which of
 * the two getComparator returns. Static factories either wrap a given comparator or build one from
 * a key function on a subtype, optionally with a starting order. setOrder returns this so calls
 * can chain.
 */
package com.alvero.grid;

import com.alvero.ae.tree.SortOrder;
import com.alvero.annotations.NotNull;
import com.alvero.support.Utils;

import java.util.Comparator;
import java.util.function.Function;

public final class SortComparator<ElementType> {
  @NotNull
  public static <T> SortComparator<T> of(
      @NotNull Comparator<? super T> comparator) {
    return new SortComparator<>(comparator);
  }

  @NotNull
  public static <E, T extends E, U extends Comparable<? super U>> SortComparator<E> sortedBy(
      @NotNull Class<T> classOfT, @NotNull Function<T, ? extends U> function,
      @NotNull SortOrder order) {
    return new SortComparator<E>(nullSafeComparator(classOfT, function)).setOrder(order);
  }

  @NotNull
  public static <E, T extends E, U extends Comparable<? super U>> SortComparator<E> by(
      @NotNull Class<T> classOfT, @NotNull Function<T, ? extends U> function) {
    return new SortComparator<>(nullSafeComparator(classOfT, function));
  }

  @NotNull
  public static <E, T extends E, U extends Comparable<? super U>> Comparator<E> nullSafeComparator(
      @NotNull Class<T> classOfT, @NotNull Function<T, ? extends U> function) {
    // Compares only when both values are instances of classOfT. If either is not, including a null
    // value, the pair counts as equal (0). Null keys sort first: keys null and "a" give -1, and
    // two null keys give 0.
    return (a, b) -> {
      if (classOfT.isInstance(a) && classOfT.isInstance(b)) {
        U field1 = function.apply(classOfT.cast(a));
        U field2 = function.apply(classOfT.cast(b));
        if (field1 == null || field2 == null) {
          return field1 == field2 ? 0 : field1 == null ? -1 : 1;
        }
        return field1.compareTo(field2);
      } else {
        return 0;
      }
    };
  }

  public static <T> SortComparator<T> descending(@NotNull Comparator<? super T> comparator) {
    return new SortComparator<T>(comparator).setOrder(SortOrder.DESC);
  }

  public static <T> SortComparator<T> ascending(@NotNull Comparator<? super T> comparator) {
    return new SortComparator<T>(comparator).setOrder(SortOrder.ASC);
  }

  @NotNull
  private final Comparator<? super ElementType> forward;
  @NotNull
  private final Comparator<? super ElementType> reversed;

  /**
   * Starts as ASC, so a comparator made with of or by sorts forward until its order changes.
   */
  @NotNull
  private SortOrder order = SortOrder.ASC;
  private boolean inverted;

  private SortComparator(@NotNull Comparator<? super ElementType> comparator) {
    this.forward = comparator;
    this.reversed = comparator.reversed();
  }

  @NotNull
  public SortOrder getOrder() {
    return order;
  }

  @NotNull
  public SortComparator<ElementType> setOrder(@NotNull SortOrder order) {
    this.order = order;
    return this;
  }

  /**
   * Swaps ASC and DESC. Any other order, such as UNSORTED, is left unchanged.
   */
  public void toggleOrder() {
    SortOrder order = getOrder();
    if (order == SortOrder.ASC) {
      setOrder(SortOrder.DESC);
    } else if (order == SortOrder.DESC) {
      setOrder(SortOrder.ASC);
    }
  }

  @NotNull
  public Comparator<? super ElementType> getComparator() {
    Comparator<? super ElementType> effectiveComparator;
    switch (getOrder()) {
      case ASC  -> effectiveComparator = forward;
      case DESC -> effectiveComparator = reversed;
      // Any order other than ASC or DESC gets Utils.zeroComparator() instead of the wrapped
      // comparator.
      default   -> effectiveComparator = Utils.zeroComparator();
    }
    return effectiveComparator;
  }

  public boolean isInverted() { return inverted; }

  @NotNull
  public SortComparator<ElementType> setInverted(boolean inverted) {
    this.inverted = inverted;
    return this;
  }
}
