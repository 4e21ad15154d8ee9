/*
 * Builds a sorted copy of a filtered tree model on each call: it deep-copies the source, sorts the
 * copy with the comparator and ensures the copy is loaded. It then maps the source's selection
 * onto that copy, matching elements by equals.
 */
package com.alvero.columns;

import com.alvero.tree.model.FilteredTreeModel;
import com.alvero.tree.selection.SelectionMapper;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public final class SortedView<ElementType> {

  @NotNull
  private final FilteredTreeModel<ElementType> source;

  @NotNull
  private final Comparator<? super ElementType> comparator;

  public SortedView(@NotNull final FilteredTreeModel<ElementType> source,
                    @NotNull final Comparator<? super ElementType> comparator) {
    this.source = source;
    this.comparator = comparator;
  }

  @NotNull
  public FilteredTreeModel<ElementType> sortedView() {
    final FilteredTreeModel<ElementType> model = source.deepCopy()
                                                       .sort(comparator)
                                                       .ensureLoaded();

    // Mapping runs after sorting and loading, so selected elements are looked up by equals in the
    // final copy.
    new SelectionMapper<>(source, model, SelectionMapper.MatchMode.EQUALS).mapSelection();
    return model;
  }

}
