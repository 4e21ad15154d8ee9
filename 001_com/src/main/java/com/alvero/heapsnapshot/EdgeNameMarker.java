/*
 * Filters an id set down to the snapshot nodes whose name, as stored in the memory's HeapGraph,
 * equals the given string, and returns a new set created by the same memory.
 */
package com.alvero.heapsnapshot;

import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.appcontext.HeapMemory;
import com.alvero.heap.core.IdIterator;
import com.alvero.heap.core.IdSet;

public class EdgeNameMarker {
  @NotNull
  public static IdSet markEdgesNamed(@NotNull IdSet set, @NotNull String name) {

    HeapMemory memory = set.getMemPart();

    IdSet result = memory.createIdSet();
    HeapGraph heapGraph = Checks.notNull(memory.heapGraph);
    IdIterator it = set.idIterator();
    while (it.hasNext()) {
      int node = it.nextId();
      // Ids below the graph's first node id belong to synthetic type objects, so skipping them
      // keeps getNodeName's check from failing.
      if (heapGraph.isNode(node)) {
        String nodeName = heapGraph.getNodeName(node);
        if (name.equals(nodeName)) {
          result.mark(node);
        }
      }
    }
    return result;
  }
}
