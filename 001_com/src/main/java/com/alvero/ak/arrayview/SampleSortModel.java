package com.alvero.ak.arrayview;

import com.alvero.ak.table.Filter;
import com.alvero.ak.table.ObservedTree;

import org.jetbrains.annotations.Nullable;

/**
 * Tree of ObjectSample rows with its own column set, the model of the grouping tables. It starts
 * with no rows; the filter may be null.
 */
public abstract class SampleSortModel extends ObservedTree<ObjectSample> {
  protected SampleSortModel(@Nullable Filter<? super ObjectSample> filter) {
    super(ObjectSample.EMPTY, filter);
  }
}
