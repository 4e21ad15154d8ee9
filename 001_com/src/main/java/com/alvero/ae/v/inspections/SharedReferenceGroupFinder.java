/*
 * Collects, per class, the non-array objects of the input set that hold at least one reference to
 * themselves. Each class's objects are wrapped in a SharedGroup that carries the summed count of
 * those self references. countBackReferences does the counting for both the filter and the
 * per-group sum.
 */
package com.alvero.ae.v.inspections;

import app.hash.IntObjectMap;
import app.hash.IntObjectProcedure;
import app.hash.IntList;

import com.alvero.annotations.NotNull;
import com.alvero.appcontext.HeapMemory;
import com.alvero.model.objects.ObjectSet;
import com.alvero.ui.ProgressTracker;
import com.alvero.ak.action.ViewSettings;
import com.alvero.util.TroveMaps;

final class SharedReferenceGroupFinder
  implements GroupSource
{
  private final ObjectInspection.ObjectGroup[] groups;

  public SharedReferenceGroupFinder(@NotNull final ObjectSet snapshot,
                                    @NotNull final ViewSettings settings)
  {
    final HeapMemory heap = snapshot.getMemPart();

    final IntObjectMap found = new IntObjectMap(1000, 1f);
    for (final ProgressTracker.TrackedIterator i = ProgressTracker.getInstance().iterate(snapshot);
             i.hasNext();)
    {
      final int id = i.next();
      // Arrays are skipped. Each self-referencing object is added under its class index, in a list
      // created with initial size 2.
      if (!heap.isArray(id) &&
        countBackReferences(heap, id) > 0)
      {
        TroveMaps.getOrCreateSized(found, heap.getClassIndex(id), 2)
           .dP(id);
      }
    }

    this.groups = new ObjectInspection.ObjectGroup[found.size()];
    found.forEachEntry(new IntObjectProcedure() {
      int index;

      public boolean collect(int classIndex, IntList objects) {
        final int[] array = objects.toArray();
        // For example, two objects with 1 and 3 self references give the group a total of 4.
        int totalReferrers = 0;
        for (int id : array) {
          totalReferrers += countBackReferences(heap, id);
        }
        ObjectInspection.ObjectGroup g =
          new SelfReferenceInspection.SharedGroup(heap.getClassEntry(classIndex).getDescriptor().toClassInfo(),
            array, totalReferrers, settings);
        groups[this.index++] = g;
        return true;
      }

      @Override
      public boolean execute(int classIndex, Object objects) {
        return collect(classIndex, (IntList) objects);
      }
    });
  }

  // Counts the references of the object that point back to the object itself.
  public static int countBackReferences(final HeapMemory heap, final int id) {
    // When class object info exists for the id, the slot count is one plus the class model's field
    // count. Otherwise the heap's reference count is used.
    final int nrefs = heap.getClassObjectInfo(id) != null ?
      1 + heap.getClassModel(id).getFieldCount() :
      heap.getReferenceCount(id);

    int count = 0;
    // Slot 0 is never examined, so a self reference there is not counted. For references [a, id,
    // b, id] the result is 2.
    for ( int j = 1; j < nrefs; ++j ) {
      if (heap.getReference(id, j) == id) ++count;
    }

    return count;
  }

  @Override
  public ObjectInspection.ObjectGroup[] getGroups() {
    return groups;
  }
}
