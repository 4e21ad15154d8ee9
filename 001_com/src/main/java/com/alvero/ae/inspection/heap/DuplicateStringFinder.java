/*
 * Finds string objects (heap.isString) among a marker's objects that share the same text, and
 * works out how many bytes the extra copies cost. The constructor does all the work in three
 * progress steps, over the ranges 1–9, 10–90 and 90–99. First it collects the string indices whose
 * key is non-zero and sorts them by that key. Then it groups them by text value in a HashMap, and
 * keeps each group that has at least minDuplicates members and at least minWaste bytes of waste.
 * The kept groups and all their strings become a single AllDuplicatesResult, which getResults
 * returns; a Portable Heap Dump gets the empty array.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntList;
import app.hash.IntCollection;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.allocation.Heap;
import com.alvero.allocation.OopsMode;
import com.alvero.marker.BitIterator;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.CollectionUtils;
import com.alvero.support.Utils;
import com.alvero.ui.AnalysisProgress;
import com.alvero.roots.view.ObjectGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class DuplicateStringFinder
  implements FindingsProvider
{
  /**
   * Set once in the constructor: either EMPTY or a one-element array that holds the
   * AllDuplicatesResult.
   */
  private final Inspection.InspectionResult[] results;
  
  public DuplicateStringFinder(@NotNull MemPartMarker marker, int minDuplicates, int minWaste)
  {
    if (marker == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Heap heap = marker.getMemPart();
    // A Portable Heap Dump gets an empty result and skips every scan below.
    if (heap.getDumpInfo().isPhd())
    {
      results = Inspection.InspectionResult.EMPTY;
      return;
    }
    AnalysisProgress progress = AnalysisProgress.getInstance();
    // A separate marker narrows the input marker down to its string objects, so the array below
    // can be sized from its count().
    MemPartMarker stringMarker = heap.createMarker();
    
    BitIterator markerIterator = marker.iterator();
    while (markerIterator.advance())
    {
      int index = markerIterator.current();
      if (heap.isString(index)) {
        stringMarker.mark(index);
      }
    }
    // The array is sized to the string count, but strings whose key is 0 are left out. Only the
    // first entryCount slots are filled, so sorting and grouping both stop at entryCount.
    SortEntry[] entries = new SortEntry[stringMarker.count()];
    int entryCount = 0;
    progress.beginStep(1, 9);
    try
    {
      AnalysisProgress.SetBitIterator stringIterator = progress.iterate(stringMarker);
      while (stringIterator.advance())
      {
        int index = stringIterator.current();
        
        long key = heap.getStringKey(index);
        if (key != 0L) {
          entries[(entryCount++)] = new SortEntry(index, key);
        }
      }
    }
    finally
    {
      progress.finishStep();
    }
    // Orders the filled part by key, so the grouping step reads the strings in key order; for
    // example, keys 30, 10 and 20 are visited as 10, 20, 30.
    Arrays.sort(entries, 0, entryCount, Comparator.comparingLong(e -> e.bytes));
    
    // Keyed by text value; each value holds the indices of the strings with that text and is read
    // back below as an IntList. A string whose value comes back null joins no group.
    HashMap stringGroups = new HashMap<>(entryCount, 1.0F);
    AnalysisProgress.ProgressStep groupStep = progress.beginCountedStep(10, 90, entryCount);
    try
    {
      for (int i = 0; i < entryCount; i++)
      {
        int index = entries[i].index;
        String value = heap.getStringValue(index, true);
        if (value != null) {
          CollectionUtils.listFor(stringGroups, value, 2).add(index);
        }
        groupStep.tick();
      }
    }
    finally
    {
      progress.finishStep();
    }
    boolean largeHeap = heap.isLargeHeap();
    MemPartMarker duplicateMarker = heap.createMarker();
    // On a small heap, one marker remembers every primitive array already counted, across all
    // groups. On a large heap, a new IntCollection per group does this instead.
    MemPartMarker valueMarker = largeHeap ? null : heap.createMarker();
    int groupCount = stringGroups.size();
    AnalysisProgress.ProgressStep wasteStep = progress.beginCountedStep(90, 99, groupCount);
    try
    {
      ArrayList groups = new ArrayList<>(groupCount);
      long totalWaste = 0L;
      Iterator iterator = stringGroups.entrySet().iterator();
      while (iterator.hasNext())
      {
        wasteStep.tick();
        
        Map.Entry entry = (Map.Entry)iterator.next();
        // Groups below the minimum size are dropped. Every branch removes its entry, so the map
        // empties as the loop goes on.
        if (((IntList)entry.getValue()).size() < minDuplicates)
        {
          iterator.remove();
        }
        else
        {
          IntCollection seenValues = largeHeap ? new IntCollection() : null;
          int[] indices = ((IntList)entry.getValue()).toArray();
          long totalSize = 0L;
          long singleSize = 0L;
          for (int stringIndex : indices)
          {
            long shallowSize = heap.getShallowSize(stringIndex);
            totalSize += shallowSize;
            int fieldCount = heap.getFieldCount(stringIndex);
            // only the first referenced array of the string is counted
            for (int field = 1; field < fieldCount; field++)
            {
              int valueIndex = heap.getReference(stringIndex, field);
              if ((valueIndex != 0) && (heap.isPrimitiveArray(valueIndex)))
              {
                long valueSize = heap.getShallowSize(valueIndex);
                if (largeHeap)
                {
                  // Only adds the size when add reports true for this index.
                  if (seenValues.add(valueIndex)) {
                    totalSize += valueSize;
                  }
                }
                else if (!valueMarker.get(valueIndex))
                {
                  totalSize += valueSize;
                  valueMarker.mark(valueIndex);
                }
                break;
              }
            }
            // singleSize comes from the group's first string: its shallow size plus headerBytes
            // for the text length, the cost of keeping one copy. A group always has at least one
            // index, because a list is only made when an index is added.
            if (singleSize == 0L) {
              singleSize = shallowSize + headerBytes(((String)entry.getKey()).length(), heap.getOopsMode());
            }
          }
          Preconditions2.requirePositive(singleSize);
          // Example: three 24-byte strings, each with its own 32-byte array, give totalSize 3*24 +
          // 3*32 = 168; with a singleSize of 24 + 24 = 48, waste is 120.
          long waste = totalSize - singleSize;
          if (waste < minWaste)
          {
            iterator.remove();
          }
          else
          {
            // Each kept group marks its strings in duplicateMarker, whose indices become the root
            // row's objects.
            for (int stringIndex : indices) {
              duplicateMarker.mark(stringIndex);
            }
            groups.add(new DuplicateStringsInspection.DuplicateStringResult((String)entry.getKey(), indices, waste));
            
            iterator.remove();
            totalWaste += waste;
          }
        }
      }
      // One root result holds every kept string, the groups as its children and the summed waste.
      results = new Inspection.InspectionResult[] { new DuplicateStringsInspection.AllDuplicatesResult(duplicateMarker.toIntArray(), (ObjectGroup[])groups.toArray(ObjectGroup.EMPTY3), totalWaste) };
    }
    finally
    {
      progress.finishStep();
    }
  }
  
  /**
   * Pairs a string index with its key, so the strings can be sorted by key without losing the
   * index.
   */
  private static class SortEntry
  {
    final int index;
    final long bytes;
    
    SortEntry(int index, long bytes)
    {
      this.index = index;
      this.bytes = bytes;
    }
  }
  
  /**
   * Estimates the bytes of one copy's array: a header picked by the oops mode plus 2 bytes per
   * character, passed through roundUpToMultipleOf8. For example, 5 characters in compressed mode
   * give 16 + 10 = 26 before rounding.
   */
  private static long headerBytes(int length, @NotNull OopsMode oopsMode)
  {
    if (oopsMode == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    int headerSize;
    switch (oopsMode)
    {
    case _32_BIT: 
      headerSize = 12;
      break;
    case _64_BIT_COMPRESSED: 
      headerSize = 16;
      break;
    case _64_BIT_FULL: 
      headerSize = 24;
      break;
    default: 
      throw new MatchException(null, null);
    }
    int size = headerSize;
    return Utils.roundUpToMultipleOf8(size + 2L * length);
  }
  
  @Override
  public Inspection.InspectionResult[] getResults()
  {
    return results;
  }
}
