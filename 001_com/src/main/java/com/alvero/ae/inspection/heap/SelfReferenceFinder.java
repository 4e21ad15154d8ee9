/*
 * Groups the marked heap items that hold references to themselves by class, leaving out primitive
 * arrays. The scan keeps each instance with at least one self-pointing slot. Then each class's
 * instances are summed again into one SelfReferencingInspection.SelfReferenceItem.
 * countIncomingRefs is shared with the inspection's columns to count self slots per instance.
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
import com.alvero.ui.IconSet;

final class SelfReferenceFinder implements FindingsProvider {
	private final Inspection.InspectionResult[] results;

	public SelfReferenceFinder(@NotNull MemPartMarker heapItems,
			@NotNull IconSet iconSet) {
		final Heap heap = heapItems.getMemPart();
		// Maps each class index to the indices of its self-referencing instances.
		IntObjectMap<IntList> map = new IntObjectMap<IntList>(1000, 1.0F);
		AnalysisProgress.SetBitIterator it = AnalysisProgress.current().track(heapItems);
		while (it.tryAdvance()) {
			int instanceIndex = it.getTotal();
			// not counting primitive arrays
			if (!heap.isPrimitiveArray(instanceIndex)
					&& countIncomingRefs(heap, instanceIndex) > 0) {
				int clsIndex = heap.classIdOf(instanceIndex);
				IntList indices = CollectionUtils.getOrCreateList(map,
						clsIndex, 2);
				indices.add(instanceIndex);
			}
		}
		results = new Inspection.InspectionResult[map.size()];
		map.forEachEntry(new IntObjectProcedure() {
			int index;

			public boolean process(int clsIndex, IntList objects) {
				int[] objectIndices = objects.toArray();
				// Counts are computed again per instance and summed; two instances with 1 and 2
				// self slots give 3.
				int incomingRefs = 0;
				for (int objectIndex : objectIndices)
					incomingRefs += countIncomingRefs(heap,
							objectIndex);
				// Each class takes the next array slot, in map iteration order.
				results[index++] = new SelfReferencingInspection.SelfReferenceItem(heap.getClassMetadata(
						clsIndex).getTypeInfo().toClassName(), objectIndices,
						incomingRefs, iconSet);
				return true;
			}

			@Override
			public boolean execute(int clsIndex, Object objects) {
				return process(clsIndex, (IntList) objects);
			}
		});
	}

	/**
	 * Counts the reference slots of the instance that point back to the instance itself. Slot 0 is
	 * never read. For a thread, slots 1..fieldCount are read, so 3 fields means slots 1 to 3 (the
	 * slots past them hold its local variables).
	 */
	public static int countIncomingRefs(Heap heap, int instanceIndex) {
		// For an instance with a known class of 3 fields, the limit is 4, so slots 1 to 3 are
		// read. Otherwise every reference slot past slot 0 is read; an array with 5 slots is read
		// at 1 to 4.
		int noOfRefs = heap.getInstanceClassOrNull(instanceIndex) != null ? heap
				.getInstanceClass(instanceIndex).getFieldCount() + 1 : heap
				.getReferenceCount(instanceIndex);
		int incomingRefs = 0;
		for (int i = 1; i < noOfRefs; i++) {
			if (heap.getReference(instanceIndex, i) == instanceIndex)
				incomingRefs++;
		}
		return incomingRefs;
	}

	@Override
	public Inspection.InspectionResult[] getResults() {
		return results;
	}
}
