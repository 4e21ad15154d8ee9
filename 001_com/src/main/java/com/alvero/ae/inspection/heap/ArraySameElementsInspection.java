/*
 * Finds arrays whose elements are all the same and reports them per class, sorted by wasted memory
 * by default. createOptions builds the group-limit option, and createResult reads that option, so
 * createOptions must run first. createResult also records the memory part's size in headerSize
 * before it hands the options and settings to ArrayGroups. The result view then shows three
 * columns: name, array count and waste. The waste bars use headerSize as their total, so they are
 * drawn relative to the size of the memory part being inspected.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.FieldRef;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.marker.MemPartMarker;
import com.alvero.ui.RichText;
import com.alvero.ui.ValueBar;
import com.alvero.inspection.InspectionPanel;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.roots.view.NodeComparator;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;

final public class ArraySameElementsInspection extends Inspection {

	private static final String inspectionName = "Arrays with all the same elements";
	private static final String resultsName = inspectionName + " inspection";
	
	/**
	 * Set in createResult from the heap's size info for the chosen memory part. It serves only as
	 * the total for the waste bars, so it stays unset until a result has been created.
	 */
	private long headerSize;
	/**
	 * Assigned in createOptions and read in createResult; createResult would fail if it ran before
	 * the options were built.
	 */
	private InspectionPanel.NumericOption maxGroupsOption;
	
	public ArraySameElementsInspection(@NotNull ServiceComponent s, @NotNull Database db, @NotNull MemPartMarker memPart, @NotNull InspectionPanel2 ip) {
		super(s, inspectionName, db, memPart, "arrays-with-all-same-elements-arrays", ip);
	}

	protected InspectionResultView createResultsTask() {
		return new ArraySameElementsResults(getHeap());
	}

	private final class ArraySameElementsResults extends InspectionResultView {

		public ArraySameElementsResults(@NotNull Heap heap) {
			super(project, heap, new Palette(resultsName), "Run inspection to see the results");
		}

		@Override
		protected void populateColumns(@NotNull ColumnSet<HeapItem> cs) {
			cs.add(new TreeColumn<>("Name", new NodeComparator(heap), new ValueTextRenderer(project.getIcons(), heap)));
			// Only two ArrayWasteNode rows are ordered, by instance count; any other pair of rows
			// compares as equal.
			cs.add(new TreeColumn<>("Arrays", (a, b) -> {
				if (a instanceof ArrayWasteNode && b instanceof ArrayWasteNode) {
					return com.alvero.support.Utils.compare(((ArrayWasteNode) a).getInstanceCount(), ((ArrayWasteNode) b).getInstanceCount());
				}
				return 0;
			}, new ValueBar<HeapItem>() {

				@Override
				protected final void computeValue(@NotNull HeapItem val) {
					if (val instanceof ArrayWasteNode) {
						this.setValue(((ArrayWasteNode) val).getInstanceCount());
					}
				}
			}, "Array count"));
			// addAndSelect makes Waste the default column. Group rows are compared by their stored
			// wasteBytes. FieldRef rows are compared by ArrayGroups.estimateGroupBytes only when
			// both referrer indices are valid classes; every other pair compares as 0.
			cs.addAndSelect(new TreeColumn<>("Waste", (a, b) -> {
				if (a instanceof ArrayWasteNode && b instanceof ArrayWasteNode) {
					return com.alvero.support.Utils.compareLong(((ArrayWasteNode) a).wasteBytes, ((ArrayWasteNode) b).wasteBytes);
				}
				if (a instanceof FieldRef && b instanceof FieldRef) {
					int referrer1 = ((FieldRef) a).getReferrerIndex();
					int referrer2 = ((FieldRef) b).getReferrerIndex();
					if (heap.isValidClass(referrer1) && heap.isValidClass(referrer2))
						return com.alvero.support.Utils.compareLong(
								ArrayGroups.estimateGroupBytes(heap, referrer1),
								ArrayGroups.estimateGroupBytes(heap, referrer2));
				}
				return 0;
			}, new WasteColumnValue(), "Memory waste (in bytes)"));
		}

		/**
		 * Gives a bar only to group rows and to FieldRef rows whose field index is -1, using the
		 * same byte measures as the Waste comparator. Both measures share headerSize as the total.
		 */
		private final class WasteColumnValue extends ValueBar<HeapItem> {
			@Override
			protected void computeValue(@NotNull HeapItem val) {
				if (val instanceof ArrayWasteNode) {
					this.setValue(((ArrayWasteNode) val).wasteBytes);
					this.setTotal(headerSize);
				} else if (val instanceof FieldRef) {
					if (((FieldRef) val).getFieldIndex() == -1) {
						this.setValue(ArrayGroups.estimateGroupBytes(heap, ((FieldRef) val).getReferrerIndex()));
						this.setTotal(headerSize);
					}
				} else {
					com.alvero.support.Utils.noOp();
				}
			}
		}

	}

	@Override
	protected FindingsProvider createResult(@NotNull MemPartMarker memPart) {
		// Must be recorded before the view computes bars, because WasteColumnValue uses it as the
		// total.
		headerSize = getHeap().getSizeInfo().getSize(memPart);
		return new ArrayGroups(getHeap(), memPart, maxGroupsOption.getIntValue(), settings);
	}

	@Override
	protected @NotNull String getDescription() {
		return "Find arrays such that all their elements are the same.\n" +
				"Problem: possible memory waste.\n" +
				"Possible solution: use alternate data structures e.g. maps or rework algorithms."; 
	}

	@Override
	protected InspectionPanel.Option[] createOptions() {
		maxGroupsOption = new InspectionPanel.ArrayLengthOption(100);
		return new InspectionPanel.Option[]{maxGroupsOption};
	}

	@Override
	protected ResultConsumer createViewTask() {
		return createResultsTask();
	}

	/**
	 * Passes 0 as the base value to InspectionResult and keeps the waste apart in wasteBytes,
	 * which the Waste column reads directly.
	 */
	final static class ArrayWasteNode extends InspectionResult {

		// Amount of memory wasted in this group
		private final long wasteBytes;

		public ArrayWasteNode(RichText label, int[] indexes, long wasteBytes, @NotNull ClassName objectType) {
			super(label, indexes, 0L, objectType);
			this.wasteBytes = wasteBytes;
		}

		@Override
		protected String formatLabel(int groupSize, int instances) {
			// Only the instance count reaches the label, so 3 instances are counted as "array"
			// items; groupSize is ignored.
			return TimeLabels.formatCount(instances, "array");
		}
	}

}
