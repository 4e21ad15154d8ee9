package com.alvero.ak.arrayview;

import com.alvero.ak.table.Filter;
import com.alvero.ak.table.ObservedTree;

import org.jetbrains.annotations.Nullable;

/**
 * Tree of ObjectSample rows with its own column set, the model of the grouping tables. The rows
 * are handled as plain objects (subclasses return Object[] roots and children), so the tree is
 * used raw. It starts with no rows; the filter may be null.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class SampleSortModel extends ObservedTree {
  protected SampleSortModel(@Nullable Filter filter) {
    // ObjectSample.EMPTY is passed as the initial rows, and the filter is handed on as given, null
    // included.
    super(ObjectSample.EMPTY, filter);
  }
}
