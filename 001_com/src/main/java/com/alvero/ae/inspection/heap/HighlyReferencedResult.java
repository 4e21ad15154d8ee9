/*
 * Collects, for each class, the objects in the memory part that are not excluded and have at least
 * minCount referrers, and turns each class into a node that carries its highest referrer count.
 * Progress runs in two stages: 0 to 70 for the up-front referrer query, then 70 to 90 for the
 * scan.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.annotations.NotNull;
import com.alvero.allocation.Heap;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.CollectionUtils;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.IconSet;

import app.hash.IntObjectMap;
import app.hash.IntObjectProcedure;
import app.hash.IntList;

final class HighlyReferencedResult implements FindingsProvider {

	private final Inspection.InspectionResult[] nodes;
	
	public HighlyReferencedResult(@NotNull MemPartMarker pf, int minCount, @NotNull IconSet iconset) {
		final Heap heap = pf.getMemPart();
		final IntObjectMap<IntList> objects = new IntObjectMap<>();
		AnalysisProgress progress = AnalysisProgress.current();
		// reference counts are queried once up front, reported as the first progress stage
		progress.startStage(0, 70);
		try {
			// The returned count is discarded; only the call matters here.
			heap.getReferrerCount(1);
		} finally {
			progress.finishStage();
		}
		progress.startStage(70, 90);
		try {
			AnalysisProgress.SetBitIterator i = progress.iterate(pf);
			while (i.hasNext()) {
				int idx = i.next();
				if (heap.isExcluded(idx)) continue;
				int parCount = heap.getReferrerCount(idx);

				// The threshold is inclusive: with minCount 100, an object with 100 referrers is
				// kept and one with 99 is skipped.
				if (parCount < minCount) continue;
				(CollectionUtils.getOrCreateList(objects, heap.getClassIndex(idx))).add(idx);
			}
		} finally {
			progress.finishStage();
		}
		// The array is sized to the number of classes found, and groupID fills it in the order
		// that forEachEntry visits the classes.
		nodes = new Inspection.InspectionResult[objects.size()];
		objects.forEachEntry(new IntObjectProcedure<>() {
			int groupID;

			@Override
			public boolean execute(int classIndex, IntList classObjects) {
				int[] individuals = classObjects.toArray();
				int maxRefCnt = 0;
				// The per-object counts are queried again here to find the class maximum; the
				// maximum starts from 0.
				for (int idx : individuals)
					maxRefCnt = Math.max(maxRefCnt, heap.getReferrerCount(idx));
				HighlyReferencedInspection.HighlyReferencedNode node = new HighlyReferencedInspection.HighlyReferencedNode(heap.getClassInfo(classIndex).getType().getClassName(), individuals, maxRefCnt, iconset);
				nodes[groupID++] = node;
				return true;
			}
		});
	}

	@Override
	public Inspection.InspectionResult[] getNodes() {
		return nodes;
	}
}
