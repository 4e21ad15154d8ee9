/*
 * Scans an id set for objects whose referrer count reaches a threshold, groups them by class id,
 * and builds one result node per class. Each node holds the class object reference, the matching
 * object ids, and the largest referrer count among them. Progress is reported in two stages
 * covering 0–70 and 70–90. The nodes array is filled once in the constructor and returned as is by
 * getNodes().
 */
package com.alvero.ae.v.inspections;

import app.hash.IntList;
import app.hash.IntObjectMap;
import app.hash.IntObjectProcedure;

import com.alvero.annotations.NotNull;
import com.alvero.appcontext.HeapMemory;
import com.alvero.snapshot.sets.IdSet;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.Progress;
import com.alvero.util.CollectionUtil;

final class HighlyReferencedFinder implements InspectionResult {
  private final HeapInspection.ResultNode[] nodes;

  public HighlyReferencedFinder(@NotNull IdSet idSet, int minParentCount, @NotNull ProfilingSettings profilingSettings) {
    final HeapMemory heapMemory =  idSet.getMemPart() ;
    final IntObjectMap<IntList> candidates = new IntObjectMap<IntList>();

    Progress progress = Progress.getInstance();
    progress.startStage(0, 70);
    try {
      // The result is discarded. The call is made inside the first progress stage, before any
      // per-object counts are read.
      heapMemory.getParentCount(1);
    } finally {
      progress.finishStage();
    }

    // group objects with enough referrers by their class
    progress.startStage(70, 90);
    try {
      for (Progress.IdCursor iter = progress.iterate(idSet); iter.hasNext() ;) {
        final int id = iter.next();
        // Ignored objects never become candidates, whatever their referrer count.
        if (!heapMemory.isIgnored(id)) {
          int parentCount = heapMemory.getParentCount(id);
          if (parentCount < minParentCount) continue;

          final IntList set = CollectionUtil.getOrCreate(candidates, heapMemory.getClassId(id));
          set.add(id);
        }
      }

    } finally {
      progress.finishStage();
    }

    // The array has one slot per class with candidates. The counter in the procedure fills it in
    // the order forEachEntry visits them.
    nodes = new HeapInspection.ResultNode[candidates.size()];
    candidates.forEachEntry(new IntObjectProcedure() {
      int node;

      public boolean visit(int type, IntList objIds) {
        final int[] indexes = objIds.toArray();

        // Starts at 0 and keeps the largest count. For example, objects with 120 and 340 referrers
        // give 340.
        int parentCount = 0;
        for (int id : indexes) {
          parentCount = Math.max(parentCount, heapMemory.getParentCount(id));
        }

        nodes[node++] = new HighlyReferencedInspection.ReferencedObjectNode(heapMemory.getClassInfo(type).getClassObject().getRef(), indexes, parentCount, profilingSettings);
        return true;
      }

      @Override
      public boolean execute(int type, Object objIds) {
        return visit(type, (IntList) objIds);
      }
    });
  }

  @Override
  public HeapInspection.ResultNode[] getNodes() {
    return nodes;
  }
}
