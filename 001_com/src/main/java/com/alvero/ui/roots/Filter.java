package com.alvero.ui.roots;

import com.alvero.allocation.HeapItem;
import com.alvero.ae.tree.ElementFilter;

/**
 * A test on the top-level rows of a heap result view: a row is shown when every filter of the view
 * accepts it.
 */
public interface Filter extends ElementFilter<HeapItem> {
}
