/*
 * Collects every marked array whose lower bound is not zero and groups them by class, all inside
 * the constructor. A single pass over the marked objects fills a map from class id to array ids.
 * Each map entry then becomes one NonZeroArrayGroup labelled with the class's type name. If no
 * array matches, results is an empty array.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntObjectMap;
import app.hash.IntObjectProcedure;
import app.hash.IntList;
import com.alvero.annotations.NotNull;
import com.alvero.allocation.Heap;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.CollectionUtils;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.AnalysisProgress.SetBitIterator;
import com.alvero.ui.IconSet;
import com.alvero.ae.inspection.heap.Inspection.InspectionResult;
import com.alvero.ae.inspection.heap.NonZeroBasedArraysInspection.NonZeroArrayGroup;

final class NonZeroArrayFinder implements FindingsProvider {
   private final InspectionResult[] results;

   public NonZeroArrayFinder(@NotNull MemPartMarker marker, @NotNull IconSet icons) {
      final Heap heap = marker.getMemPart();
      // found arrays, grouped by their class
      IntObjectMap groups = new IntObjectMap<>(100, 1.0F);
      SetBitIterator objects = AnalysisProgress.current().track(marker);

      while(objects.tryAdvance()) {
         int objectId = objects.getTotal();
         // The lower-bound test comes from the heap's array data for this object id.
         if (heap.arrays.hasNonZeroLowerBound(objectId)) {
            int classId = heap.getClassId(objectId);
            IntList arrays = CollectionUtils.getOrCreateList(groups, classId, 2);
            arrays.add(objectId);
         }
      }

      // One slot per class; the procedure below writes each class into the next slot using its own
      // running index.
      this.results = new InspectionResult[groups.size()];
      groups.forEachEntry(new IntObjectProcedure() {
         int index;

         public boolean collect(int classId, IntList arrayIds) {
            int[] ids = arrayIds.toArray();
            NonZeroArrayFinder.this.results[this.index++] = new NonZeroArrayGroup(heap.getClassRecord(classId).getType().getName(), ids, icons);
            return true;
         }

         @Override
         public boolean execute(int key, Object list) {
            return this.collect(key, (IntList) list);
         }
      });
   }

   @Override
   public InspectionResult[] getResults() {
      return this.results;
   }
}
