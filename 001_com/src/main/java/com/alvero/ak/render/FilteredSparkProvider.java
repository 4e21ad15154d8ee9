/*
 * Adapts an ElementTree into a SparkProvider that shows only the children passing a predicate,
 * sorted once a comparator is set. Each getChildren call reads the source afresh, casts and
 * filters the children, and then sorts them. Weights come from the WeightFunction, and keys come
 * from the source tree. A listener registered in the constructor turns every addition or change in
 * the source into this provider's change notification.
 */
package com.alvero.ak.render;

import com.alvero.ak.table.ElementTree;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FilteredSparkProvider<ElementType>
extends SparkProvider<ElementType>
{
  // Constructors

  /** Constructor for FilteredSparkProvider. */
  public FilteredSparkProvider(final @NotNull ElementTree<ElementType> source, final @NotNull WeightFunction<ElementType> weigher, final @NotNull Predicate<ElementType> filter)
  {
    super();
    this.emptyList = new ArrayList<ElementType>(0);
    this.source    = source;
    this.weigher   = weigher;
    this.filter    = filter;
    // Both callbacks ignore their arguments and fire one change notification, so listeners of this
    // provider rebuild on any source addition or change.
    source.addListener(new ElementTree.Listener<ElementType>()
    {
      // Overridden methods


      /** Overridden. */
      @Override
      public void onAdded(final @NotNull ElementTree<ElementType> tree, final @NotNull ElementType elementType)
      {
        FilteredSparkProvider.this.fireChanged();
      }


      /** Overridden. */
      @Override
      public void onAfterChange(final @NotNull ElementTree<ElementType> tree, final @NotNull ElementTree.Change change)
      {
        FilteredSparkProvider.this.fireChanged();
      }
    });
  }

  // Accessors


  /** Setter for comparator field.*/
  public void setComparator(final @NotNull Comparator<ElementType> comparator)
  {
    this.comparator = comparator;
  }

  // Overridden methods


  /** Overridden. */
  @Override
  public @NotNull ArrayList<? extends ElementType> getChildren(final @Nullable ElementType parent)
  {
    // The source returns raw Object values, which are cast to ElementType below without a check.
    Object[] elements = this.source.getChildren(parent);
    if (elements.length == 0)
    {
        // A parent with no children gets the one preallocated empty list instead of a new
        // allocation on each call.
        return this.emptyList;
    }

    // Sized for the unfiltered count, since at most every child can pass the filter.
    ArrayList<ElementType> filteredElements = new ArrayList<>(elements.length);
    for (int i = 0; i < elements.length; i++)
    {
        @SuppressWarnings("unchecked") ElementType element = (ElementType) elements[i];
        if (this.filter.test(element))
        {
            filteredElements.add(element);
        }
    }
    // Until setComparator is called the comparator is null, so the children keep the order the
    // source returned.
    if (this.comparator != null && elements.length > 1)
    {
        filteredElements.sort(this.comparator);
    }

    return filteredElements;
  }


  /** Overridden. */
  @Override
  public long getWeight(final @NotNull ElementType element)
  {
    return this.weigher.getWeight(element);
  }


  /** Overridden. */
  @Override
  public @NotNull Object getKey(final @NotNull ElementType element)
  {
    // The key of an element is whatever the source tree's checkElement returns for it.
    return this.source.checkElement(element);
  }

  // Fields

  private final @NotNull ElementTree<ElementType> source;
  private final @NotNull WeightFunction<ElementType> weigher;
  private @Nullable Comparator<ElementType> comparator;
  private final @NotNull Predicate<ElementType> filter;
  private final @NotNull ArrayList<ElementType> emptyList;
}
