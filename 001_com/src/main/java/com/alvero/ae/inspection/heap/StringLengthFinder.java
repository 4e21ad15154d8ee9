/*
 * Finds marked objects whose class layout is a ReferenceSource and measures, over the objects each
 * one references, how many direct references those objects have. Objects of at least minSize whose
 * highest such count reaches minMax go into SortedBuckets, created with limit and keyed by that
 * highest count. The objects the buckets yield are then grouped by class into one HashMapNode per
 * class, and their statistics are kept in statsByIndex under the object index. A Portable Heap
 * Dump gives no results and an empty statsByIndex.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntObjectMap;
import app.hash.IntObjectProcedure;
import app.hash.IntList;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.allocation.Heap;
import com.alvero.allocation.RetainedSizeCalculator;
import com.alvero.g.d.collections.IntCursor;
import com.alvero.snapshot.allocation.collections.ReferenceSource;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.CollectionUtils;
import com.alvero.support.SortedBuckets;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.IconSet;

final class StringLengthFinder
  implements FindingsProvider
{
  private final Inspection.InspectionResult[] results;
  /**
   * Filled only from the objects the buckets yield, keyed by object index.
   */
  final IntObjectMap<LengthStats> statsByIndex;
  
  public StringLengthFinder(@NotNull MemPartMarker marker, int limit, int minSize, int minMax, @NotNull IconSet iconSet)
  {
    if (marker == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (iconSet == null) {
      throw new IllegalArgumentException("Parameter 5 must not be null");
    }
    Preconditions2.requireNonNegative(limit);
    Preconditions2.requireNonNegative(minSize);
    Heap heap = marker.getMemPart();
    statsByIndex = new IntObjectMap<>();
    if (heap.getDumpInfo().isPhd())
    {
      results = Inspection.InspectionResult.EMPTY;
      return;
    }
    SortedBuckets<IndexedLengthStats> buckets = new SortedBuckets<>(limit);
    for (AnalysisProgress.SetBitIterator iterator = AnalysisProgress.getInstance().iterate(marker); iterator.advance();)
    {
      int index = iterator.current();
      // The pattern match binds the layout as source; objects with other layouts, or smaller than
      // minSize, are skipped.
      if ((heap.getClassDescriptor(index).getLayout() instanceof ReferenceSource source) && (source.getSize(heap, index) >= minSize))
      {
        LengthStats stats = stats(heap, index, source);
        // A null result means the object has no references, so it is skipped along with those
        // whose maximum is below minMax.
        if ((stats != null) && (stats.max >= minMax))
        {
          IndexedLengthStats indexed = new IndexedLengthStats(index, stats);
          buckets.add(indexed, indexed.stats.max);
        }
      }
    }
    // Keyed by class id; each value is an IntList holding the indices of that class's objects.
    IntObjectMap classGroups = new IntObjectMap<>(1000, 1.0F);
    for (IndexedLengthStats indexed : buckets)
    {
      int index = indexed.index;
      CollectionUtils.listForIntKey(classGroups, heap.getClassId(index), 2).add(index);
      statsByIndex.put(index, indexed.stats);
    }
    // One slot per class; the procedure below fills the slots in the map's visit order.
    results = new Inspection.InspectionResult[classGroups.size()];
    classGroups.forEachEntry(new IntObjectProcedure()
    {
      int resultIndex;
      
      public boolean visit(int classId, IntList group)
      {
        int[] indices = group.toArray();
        // Each class becomes a HashMapNode named after the class's type.
        StringLengthFinder.this.results[(resultIndex++)] = new HashMapDistributionInspection.HashMapNode(heap.getClassRecord(classId).getType().getName(), indices, iconSet);
        
        return true;
      }
      
      // Adapts the generic callback to visit with a typed group; returning true lets the iteration
      // continue.
      @Override
      public boolean execute(int key, Object value)
      {
        return visit(key, (IntList)value);
      }
    });
  }
  
  /**
   * Reads the direct reference count of each referenced object; for example, counts 1, 3 and 2
   * give sum 6, count 3, average 2.0 and max 3. With no references it returns null.
   */
  private static LengthStats stats(@NotNull Heap heap, int index, @NotNull ReferenceSource source)
  {
    if (heap == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (source == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    int max = 0;
    int sum = 0;
    int count = 0;
    RetainedSizeCalculator calculator = heap.getRetainedSizeCalculator();
    for (IntCursor cursor = source.references(heap, index); cursor.advance();)
    {
      int refCount = calculator.getDirectRefCount(Preconditions2.toInt(cursor.index()));
      
      sum += refCount;
      max = Math.max(max, refCount);
      count++;
    }
    if (count == 0) {
      return null;
    }
    return new LengthStats((double)sum / count, max);
  }
  
  @Override
  public Inspection.InspectionResult[] getResults()
  {
    return results;
  }
  
  /**
   * Keeps the object index next to its stats, so the buckets can hand back both together.
   */
  static final class IndexedLengthStats
  {
    public final int index;
    public final LengthStats stats;
    
    public IndexedLengthStats(int index, @NotNull LengthStats stats)
    {
      if (stats == null) {
        throw new IllegalArgumentException("Parameter 2 must not be null");
      }
      this.index = index;
      this.stats = stats;
    }
  }
  
  /**
   * The average and highest direct reference count over one object's references.
   */
  static final class LengthStats
  {
    public final double average;
    public final int max;
    
    public LengthStats(double average, int max)
    {
      this.average = average;
      this.max = max;
    }
  }
}
