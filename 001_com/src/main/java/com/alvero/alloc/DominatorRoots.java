/*
 * Walks the snapshot's reference graph breadth-first from the objects marked in roots. Each time
 * the walk reaches a marked seed, it records the chain of predecessors back toward a root as a
 * path in a DominatorNode tree. The parents array holds each object's predecessor: -1 for a root,
 * 0 for not yet visited. Id 0 counts as a null reference. recordPath climbs at most DEPTH_LIMIT
 * steps, merges into equal existing nodes, and stops adding top-level nodes once TOP_LIMIT of them
 * exist. Both limits come from system properties, with defaults of 30 and 6.
 */
package com.alvero.alloc;

import app.hash.IntBuffer;
import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.support.SystemProperties;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class DominatorRoots {

  static final int TOP_LIMIT = SystemProperties.getInt("yk.no-dominator.top-limit", 30);
  static final int DEPTH_LIMIT = SystemProperties.getInt("yk.no-dominator.depth-limit", 6);

  @NotNull
  public static ArrayList<DominatorNode> findDominatorRoots(
    @NotNull HeapMarker roots,
    @NotNull HeapMarker seeds,
    @NotNull HeapSnapshot sd)
  {
    int[] parents = new int[sd.getObjectCount()];
    IntBuffer buf0 = new IntBuffer();
    IntBuffer buf1 = new IntBuffer();
    BitMarkerIterator ri = roots.iterator();
    while (ri.next()) {
      int t = ri.current();
      buf0.add(t);
      parents[t] = -1;
    }

    ArrayList<DominatorNode> result = new ArrayList<>();
    // breadth-first walk from the roots, one level per iteration
    while (true) {
      buf1.clear();
      // Stays true when this level queues no new object, which ends the walk and returns the tree.
      boolean boundsFlag = true;
      for (int q = buf0.size() - 1; q >= 0; q--) {
        int t = buf0.get(q);
        int refCount = sd.getRefCount(t);
        for (int i = 0; i < refCount; i++) {
          int tt = sd.getRef(t, i);
          if (tt == 0) continue;
          int parentTt = parents[tt];
          // When a seed is reached, the path to it is recorded. The seed's earlier parent is then
          // restored, and scanning moves on to the object's next reference.
          if (seeds.isMarked(tt) && !roots.isMarked(tt)) {
            // Setting t as the parent makes recordPath start the path at the object that reached
            // the seed. If the seed had no parent yet, t stays as its parent. Seeds are never
            // queued, so the walk does not continue past them.
            parents[tt] = t;
            recordPath(sd, tt, parents, result);
            if (parentTt != 0) {
              parents[tt] = parentTt;
            }
            continue;
          }
          if (parentTt == 0) {
            buf1.add(tt);
            boundsFlag = false;
            parents[tt] = t;
          }
        }
      }
      if (boundsFlag) return result;
      // Swaps the buffers so the newly found level becomes the one scanned next.
      IntBuffer dummy = buf0;
      buf0 = buf1;
      buf1 = dummy;
    }
  }

  private static void recordPath(
    @NotNull HeapSnapshot sd, int tt, @NotNull int[] parents,
    @NotNull ArrayList<DominatorNode> rootNodes)
  {
    ArrayList<DominatorNode> children = rootNodes;
    int insert = tt;
    for (int depthLimit = 0; depthLimit < DEPTH_LIMIT; depthLimit++) {
      int prev = parents[insert];
      // The -1 mark means a root has been reached, which ends the path even if it is shorter than
      // DEPTH_LIMIT.
      if (prev == -1) break;
      // A class object names itself. Any other object is named by its class and flagged as not
      // direct.
      boolean direct = sd.isClass(prev);
      ClassInfo cls = sd.getClassInfo(direct ? prev : sd.getClassId(prev));
      DominatorNode cur = new DominatorNode(cls.getClassRef(), direct);
      int t = children.indexOf(cur);
      if (t != -1) {
        cur = children.get(t);
      }
      else {
        if (depthLimit == 0) {
          int n = children.size();
          // Only new top-level nodes are limited. With the default of 30, the 31st distinct first
          // step drops the whole path, while paths that share an existing top node still extend
          // it.
          if (n >= TOP_LIMIT) return;
        }
        children.add(cur);
      }
      children = cur.children;
      insert = prev;
    }
  }
}
