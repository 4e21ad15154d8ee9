/*
 * Selects heap nodes by class from a marked set. collectMatching puts into a new set of the same
 * snapshot each node whose class equals the target class. In dominated mode it also takes nodes
 * whose class descends from the target through superclasses or interfaces, as decided by the
 * recursive isDominatedBy.
 */
package com.alvero.alloc;

import com.alvero.core.snapshot.BitMarkerIterator;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.util2.Checks;

import org.jetbrains.annotations.NotNull;

public final class NodeMarker {
	@NotNull
	public static HeapMarker collectMatching(@NotNull HeapMarker source, boolean dominated, int targetClassId) {
		// The result belongs to the source's snapshot, and the source set is only read.
		HeapMarker result = source.getMemPart().newMarkSet();
		markMatching(source, result, dominated, targetClassId);
		return result;
	}

	private static void markMatching(@NotNull HeapMarker source, @NotNull HeapMarker target, boolean dominated, int targetClassId) {
		HeapSnapshot mp = source.getMemPart();
		if (dominated) {
			// The class set is built once per call and closed by try-with-resources after the
			// scan.
			try (HeapMarker domClasses = collectDominated(mp, targetClassId)) {
				for (BitMarkerIterator iter = source.iterator(); iter.next(); ) {
					int nodeId = iter.current();
					int nodeClassId = mp.getClassId(nodeId);
					if (domClasses.isMarked(nodeClassId))
						target.mark(nodeId);
				}
			}
		} else {
			for (BitMarkerIterator iter = source.iterator(); iter.next(); ) {
				int nodeId = iter.current();
				int nodeClassId = mp.getClassId(nodeId);
				if (nodeClassId == targetClassId)
					target.mark(nodeId);
			}
		}
	}

	@NotNull
	public static HeapMarker collectDominated(@NotNull HeapSnapshot source, int targetClassId) {
		HeapMarker result = source.newMarkSet();
		// Each id from getRootIds is tested as a class id, and markMatching later queries the
		// result with node class ids.
		for (int rootNodeId : source.getRootIds()) {
			if (isDominatedBy(source, rootNodeId, targetClassId))
				result.mark(rootNodeId);
		}

		return result;
	}

	public static boolean isDominatedByValue(@NotNull HeapSnapshot mp, int nodeId, int targetClassId) {
		// Both ids must be non-zero; 0 marks an absent class, as findClassId and getSuperIndex use
		// it.
		if (nodeId == 0) Checks.assertionFailed();

		if (targetClassId == 0) Checks.assertionFailed();

		return isDominatedBy(mp, mp.getClassId(nodeId), targetClassId);
	}

	// Walks the superclass and the interfaces of the class
	public static boolean isDominatedBy(HeapSnapshot mp, int nodeClassId, int targetClassId) {
		if (nodeClassId == targetClassId)
			return true;
		ClassInfo c = mp.getClassInfo(nodeClassId);
		int superId = c.getSuperIndex();
		if (superId != 0 && isDominatedBy(mp, superId, targetClassId))
			return true;
		for (int i = c.getInterfaceCount() - 1; i >= 0; --i) {
			if (isDominatedBy(mp, c.getInterfaceIndex(i), targetClassId))
				return true;
		}
		return false;
	}
}
