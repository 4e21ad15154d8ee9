/*
 * Builds the groups for the inner-class retention inspection in four progress stages. First it
 * marks each object of the input set that has no referrers. It then walks the references of each
 * marked object and unmarks any marked target, except a target reached through a field whose name
 * starts with this$. Objects still marked are gathered per class, and each class becomes one
 * RetainedGroup with the retained size of its objects. Portable heap dumps skip all of this and
 * yield no groups.
 */
package com.alvero.ae.v.inspections;

import app.hash.IntObjectMap;
import app.hash.IntObjectProcedure;
import app.hash.IntList;

import com.alvero.annotations.NotNull;
import com.alvero.appcontext.ClassModel;
import com.alvero.appcontext.HeapMemory;
import com.alvero.appcontext.SizeCalculator;
import com.alvero.model.objects.ObjectSet;
import com.alvero.model.objects.ObjectSetIterator;
import com.alvero.ui.ProgressTracker;
import com.alvero.ak.action.ViewSettings;
import com.alvero.util.TroveMaps;

final class ReferenceGroupFinder
  implements GroupSource
{
  private final ObjectInspection.ObjectGroup[] groups;

  public ReferenceGroupFinder(ObjectSet snapshot, @NotNull ViewSettings projection)
  {
    final HeapMemory heap = snapshot.getMemPart();
    if ( heap.getHeapDump().isPortable() ) {
      this.groups = ObjectInspection.ObjectGroup.EMPTY;
      return;
    }
    final IntObjectMap found = new IntObjectMap();

    final ProgressTracker tracker = ProgressTracker.getInstance();
    try ( ObjectSet frontier = heap.createMarkSet() ) {
      tracker.startStage(0, 9);
      try {
        final ProgressTracker.TrackedIterator i = tracker.iterate(snapshot);
        while ( i.hasNext() ) {
          final int id = i.next();
          if (heap.getReferrerCount(id, true) == 0) {
            frontier.mark(id);
          }
        }
      } finally {
        tracker.endStage();
      }

      // The walk iterates this copy because frontier is unmarked during the walk. Iterating
      // frontier itself would change the set being traversed.
      final ObjectSet backRefs = heap.createSet();
      frontier.copyTo(backRefs);

      tracker.startStage(10, 79);
      try {
        final ProgressTracker.TrackedIterator i = tracker.iterate(backRefs);
        while ( i.hasNext() ) {
          final int id = i.next();
          final ClassModel cls = heap.getClassModel(id);
          final int state = heap.getReferenceCount(id);
          // Reference j lines up with field j-1 of the class, so index 0 has no field name and is
          // never exempted.
          for ( int j = 0; j < state ; ++j ) {
            final int ref = heap.getReference(id, j);
            if ( ref != 0 && frontier.contains(ref)) {
              // references held by synthetic outer-instance fields keep the object marked
              if (j>=1 && cls.getFieldName(j-1).startsWith("this$")) continue;
              frontier.unmark(ref);
            }
          }
        }
      } finally {
        tracker.endStage();
      }

      tracker.startStage(80, 85);
      try {
        final ObjectSetIterator i = frontier.objectIterator();
        while ( i.hasNext() ) {
          final int id = i.next();
          // Surviving objects are appended to a per-class IntList, which is created the first time
          // a class index is seen.
          TroveMaps.getOrCreate(found, heap.getClassIndex(id)).dP(id);
        }
      } finally {
        tracker.endStage();
      }
    }

    tracker.startStage(86, 99);
    try {
      // Sized to the number of classes found. The procedure fills the array in the map's iteration
      // order.
      this.groups = new ObjectInspection.ObjectGroup[found.size()];
      final SizeCalculator sizeCalc = heap.getSizeCalculator();
      found.forEachEntry(new IntObjectProcedure() {
        int index;

        public boolean collect(int classIndex, IntList objects) {
          // Progress is reported as the number of groups built so far out of the total class
          // count.
          tracker.setProgress(this.index, found.size());

          final int[] array = objects.toArray();
          final ObjectInspection.ObjectGroup g =
            new InnerClassRetentionInspection.RetainedGroup(heap.getClassEntry(classIndex).getDescriptor().toClassInfo(),
              array, sizeCalc.computeRetainedSize(array),
              projection);
          groups[this.index++] = g;
          return true;
        }

        @Override
        public boolean execute(int classIndex, Object objects) {
          return collect(classIndex, (IntList) objects);
        }
      });
    } finally {
      tracker.endStage();
    }
  }

  @Override
  public ObjectInspection.ObjectGroup[] getGroups() {
    return this.groups;
  }
}
