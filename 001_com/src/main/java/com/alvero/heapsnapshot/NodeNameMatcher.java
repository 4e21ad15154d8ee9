/*
 * Filters a marked set down to the snapshot nodes whose resolved name equals the given string and
 * returns a new mark set of the same snapshot. Indices below the first node are skipped, and a
 * snapshot without a SnapshotView fails the check.
 */
package com.alvero.heapsnapshot;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public class NodeNameMatcher {
  @NotNull
  public static HeapMarker markMatchingNodes(@NotNull HeapMarker nodes, @NotNull String name) {
    HeapSnapshot part = nodes.getMemPart();
    HeapMarker result = part.newMarkSet();
    SnapshotView view = part.idMapper;
    if (view == null) {
      Checks.fail();
    }

    BitMarkerIterator it = nodes.iterator();
    while (it.next()) {
      int objNum = it.current();
      if (view.isNode(objNum) && name.equals(view.getName(objNum))) {
        result.mark(objNum);
      }
    }
    return result;
  }
}
