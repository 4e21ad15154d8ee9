/*
 * Finds object arrays in the marked heap items that are large and mostly null, grouped by array
 * class. The first pass keeps each array that is not excluded, has at least minSize slots after
 * the first and has a null percentage of at least minNullsRatio. The second pass turns each
 * class's group into a SparseArraysInspection.SparseArrayEntry. Each entry holds the group's
 * combined percentage and the null slots multiplied by the reference size.
 */
package com.alvero.ae.inspection.heap;

import app.hash.IntObjectMap;
import app.hash.IntObjectProcedure;
import app.hash.IntList;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.allocation.Heap;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.AnalysisProgress;
import com.alvero.ui.IconSet;

final class ReferenceRatioFinder implements FindingsProvider {
	private final Inspection.InspectionResult[] results;

	/**
	 * @param minNullsRatio minimum percentage of null entries
	 * @param minSize   in elements
	 */
	public ReferenceRatioFinder(MemPartMarker heapItems, int minNullsRatio,
			int minSize, @NotNull IconSet iconSet) {
		// Together with the next check, this limits the ratio to 1..100.
		Preconditions2.requirePositive(minNullsRatio);
		Preconditions2.requireTrue(minNullsRatio <= 100);
		Heap heap = heapItems.getMemPart();
		// Maps each class index to the indices of its qualifying arrays.
		IntObjectMap<IntList> map = new IntObjectMap<IntList>(1000, 1.0F);

		AnalysisProgress.SetBitIterator it = AnalysisProgress.current()
				.track(heapItems);
		while (it.tryAdvance()) {
			int instanceIndex = it.getTotal();
			if (!isCandidate(heap, instanceIndex, minNullsRatio,
					minSize)) {
				continue;
			}
			// Arrays are grouped by class, so each class yields one result entry.
			int classIndex = heap.classIdOf(instanceIndex);
			IntList targetInstanceIDs = map.get(classIndex);
			if (targetInstanceIDs == null) {
				targetInstanceIDs = new IntList(2);
				map.put(classIndex, targetInstanceIDs);
			}
			targetInstanceIDs.add(instanceIndex);
		}

		// The procedure's own counter fills the array in the map's iteration order, one slot per
		// class.
		results = new Inspection.InspectionResult[map.size()];
		map.forEachEntry(new IntObjectProcedure() {
			int index;

			public boolean process(int clsIndex,
					IntList instancesIndices) {
				int[] targetInstanceIDs = instancesIndices.toArray();
				long fields = 0;
				long nonNulls = 0;
				// Sums over the group; for example, two arrays of 10 slots with 8 and 6 nulls give
				// fields 20, a sum of 14 and 70 percent.
				for (int instanceID : targetInstanceIDs) {
					fields += countFields(heap, instanceID);
					nonNulls += countNullFields(heap, instanceID);
				}
				results[index++] = new SparseArraysInspection.SparseArrayEntry(
						heap.getClassMetadata(clsIndex).getTypeInfo().toClassName(),
						targetInstanceIDs, percent(fields, nonNulls),
						nonNulls * heap.getReferenceSize(), iconSet);
				return true;
			}

			@Override
			public boolean execute(int clsIndex, Object instancesIndices) {
				return process(clsIndex, (IntList) instancesIndices);
			}
		});
	}

	private static boolean isCandidate(Heap heap, int instanceIndex,
			int minNullsRatio, int minSize) {
		// Example: with minSize 16 and minNullsRatio 50, an array with 20 slots and 12 nulls gives
		// 60 percent and qualifies.
		if (heap.isObjectArray(instanceIndex) && !heap.isExcludedArray(instanceIndex)) {
			int size = countFields(heap, instanceIndex);
			if (size >= minSize) {
				int nullsRatio = percentNullFields(heap, instanceIndex);
				return nullsRatio >= minNullsRatio;
			}
		}
		return false;
	}

	/**
	 * Reference slots without the first one.
	 */
	private static int countFields(Heap heap, int instanceIndex) {
		return heap.getReferenceCount(instanceIndex) - 1;
	}

	public static int percentNullFields(Heap heap, int instanceIndex) {
		return percent(countFields(heap, instanceIndex),
				countNullFields(heap, instanceIndex));
	}

	/**
	 * Multiplies null slots by the heap's reference size in int arithmetic.
	 */
	static int wastedBytes(Heap heap, int instanceIndex) {
		return countNullFields(heap, instanceIndex) * heap.getReferenceSize();
	}

	private static int countNullFields(Heap heap, int instanceIndex) {
		int fields = heap.getReferenceCount(instanceIndex);
		// For uniform arrays, slot 1 decides the whole count: either all fields - 1 slots are null
		// or none are.
		if (fields > 0 && heap.hasUniformElements(instanceIndex)) {
			// the first element decides for all of them
			if (heap.getReference(instanceIndex, 1) == 0) {
				return fields - 1;
			} else {
				return 0;
			}
		} else {
			int nulls = 0;
			// Starts at slot 1, matching countFields, which also leaves out slot 0.
			for (int i = 1; i < fields; i++) {
				if (heap.getReference(instanceIndex, i) == 0) {
					nulls++;
				}
			}
			return nulls;
		}
	}

	private static int percent(long fields, long nonNulls) {
		// A non-positive field count gives 0 and avoids division by zero; integer division
		// truncates, so 2 of 3 gives 66.
		return fields <= 0 ? 0 : (int) (100 * nonNulls / fields);
	}

	@Override
	public Inspection.InspectionResult[] getResults() {
		return results;
	}
}
