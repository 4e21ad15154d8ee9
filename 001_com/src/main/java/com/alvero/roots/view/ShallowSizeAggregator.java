/*
 * Value-bar measure that sets the heap's retained size for reference items and indexed
 * descriptions. It picks the object the same way ObjectSizeAggregator does, and it also sets a
 * fixed total when one was given.
 */
package com.alvero.roots.view;

import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.allocation.IndexedDescription;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.ValueBar;

final class ShallowSizeAggregator extends ValueBar
{
  private final Heap graph;
  private final boolean shallow;
  private final long extraSize;

  ShallowSizeAggregator(Heap graph, long extraSize, boolean shallow)
  {
    this.graph = graph;
    this.extraSize = extraSize;
    this.shallow = shallow;
  }

  protected void accumulateSize(@NotNull HeapItem value)
  {
    int objectIndex;
    if (value instanceof FieldRef)
    {
      FieldRef ref = (FieldRef)value;
      // Shallow mode measures the referenced object; otherwise the referring object is measured.
      objectIndex = shallow ? OutgoingRefsExplorer.getReferenceIndex(ref, graph) : ref.getReferrerIndex();
    }
    else if (value instanceof IndexedDescription)
    {
      IndexedDescription indexedDescription = (IndexedDescription)value;
      Preconditions2.requireTrue(shallow);
      objectIndex = indexedDescription.getIndex();
    }
    else {
      // Any other item type leaves both the value and the total unset.
      return;
    }
    setValue(graph.getRetainedSize(objectIndex));
    // A zero or negative extraSize leaves the total untouched.
    if (extraSize > 0)
    {
      setTotal(extraSize);
    }
  }

  @Override
  protected void accumulate(@NotNull Object value)
  {
    accumulateSize((HeapItem)value);
  }
}
