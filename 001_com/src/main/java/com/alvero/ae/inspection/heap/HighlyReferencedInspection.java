/*
 * Finds objects that have many referrers and groups them by class. createOptions builds a minimum
 * back-reference threshold (at least 2, default 100) and a filter option. createResult reads that
 * threshold, so createOptions must run first, and passes it to HighlyReferencedResult. The tree
 * view shows a name, an object count and a reference count column, with the reference count
 * selected by default. For a class row, that column shows the highest referrer count among the
 * class's objects; for a single object row, it shows the object's own count taken from the heap.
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
import com.alvero.ui.IconSet;
import com.alvero.ui.ValueBar;
import com.alvero.inspection.InspectionPanel;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.roots.view.NodeComparator;
import com.alvero.roots.view.ReferenceNodeRenderer;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;

final public class HighlyReferencedInspection extends Inspection {

	private static final String highlyReferencedName = "Highly referenced objects";
	private static final String resultsName = highlyReferencedName + " inspection";
	/**
	 * Assigned in createOptions and read by createResult.
	 */
	private InspectionPanel.NumericOption minParentOption;

	public HighlyReferencedInspection(@NotNull ServiceComponent s, @NotNull Database db, @NotNull MemPartMarker memPart, @NotNull InspectionPanel2 ip) {
		super(s, highlyReferencedName, db, memPart, "highly-referenced", ip);
	}

	protected InspectionTreeView createResultsTask() {
		return new HighlyReferencedResults(getHeap());
	}

	private final class HighlyReferencedResults extends InspectionTreeView {

		public HighlyReferencedResults(Heap heap) {
			super(project, heap, new Palette(resultsName), "Run inspection to see the results");
		}

		@Override
		protected void populateColumns(@NotNull ColumnSet<HeapItem> cs) {
			cs.add(new TreeColumn<>("Name", new NodeComparator(heap), new ReferenceNodeRenderer(settings, heap, null)));
			cs.add(new TreeColumn<>("Objects", (a, b) -> {
				if (a instanceof HighlyReferencedNode && b instanceof HighlyReferencedNode) {
					return com.alvero.support.Utils.compare(((HighlyReferencedNode) a).objectCount, ((HighlyReferencedNode) b).objectCount);
				}
				return 0;
			}, new ValueBar<HeapItem>() {
				@Override
				protected void computeValue(@NotNull HeapItem val) {
					if (val instanceof HighlyReferencedNode)
						setValue(((HighlyReferencedNode) val).objectCount);
				}
			}, null));
			// Group rows are compared by the maximum reference count stored as their value. Pairs
			// of FieldRef rows are compared by subtracting their referrer counts, so the sign of
			// the difference gives the order.
			cs.addAndSelect(new TreeColumn<>("Reference Count (Max)", (a, b) -> {
				if (a instanceof HighlyReferencedNode) {
					return com.alvero.support.Utils.compareLong(((HighlyReferencedNode) a).getValue(), ((HighlyReferencedNode) b).getValue());
				} else if (a instanceof FieldRef && b instanceof FieldRef) {
					return heap.getReferrerCount(((FieldRef) a).getReferrerIndex()) -
							heap.getReferrerCount(((FieldRef) b).getReferrerIndex());
				}
				return 0;
			}, new ReferenceCountColumnValue(), "Number of objects referencing given object;\n" +
					"for class grouping node - the maximum value among its instances"));
		}

		/**
		 * FieldRef rows whose field index is -1 show the referrer's own referrer count. Other
		 * FieldRef rows and unknown rows get no value.
		 */
		private final class ReferenceCountColumnValue extends ValueBar<HeapItem> {
			@Override
			protected void computeValue(@NotNull HeapItem val) {
				if (val instanceof HighlyReferencedNode)
					setValue(((HighlyReferencedNode) val).getValue());
				else if (val instanceof FieldRef) {
					if (((FieldRef) val).getFieldIndex() == -1) {
						int refererIndex = ((FieldRef) val).getReferrerIndex();
						setValue(heap.getReferrerCount(refererIndex));
					} else {
						com.alvero.support.Utils.noOp();
					}
				} else {
					com.alvero.support.Utils.noOp();
				}
			}
		}
	}

	/**
	 * The base value is the class's highest referrer count. objectCount is the number of grouped
	 * objects, which the Objects column displays.
	 */
	static final class HighlyReferencedNode extends InspectionResult {

		private final int objectCount;

		public HighlyReferencedNode(ClassName className, int[] indexes, long maxPathCount, @NotNull IconSet icons) {
			super(createLabel(className, icons), indexes, maxPathCount, className);
			objectCount = indexes.length;
		}

		@Override
		protected String formatLabel(int groupSize, int instances) {
			return TimeLabels.formatCount(instances, "object");
		}
	}

	@Override
	protected FindingsProvider createResult(@NotNull MemPartMarker pf) {
		return new HighlyReferencedResult(pf, minParentOption.getIntValue(), settings);
	}

	@Override
	protected @NotNull String getDescription() {
		return "Find objects referenced by a large number of other objects.\n" +
				"Possible problem: incorrect relations between objects in memory, logical errors, non optimal data structures.";
	}

	@Override
	protected InspectionPanel.Option[] createOptions() {
		// Exactly two options are built: the threshold at index 0 and the filter at index 1.
		InspectionPanel.Option[] ret = new InspectionPanel.Option[2];
		minParentOption = new InspectionPanel.NumericOption("Show objects with at least ",100," back references","min-parent-count") {
			@Override protected String validateValue(int i) {
				if (i<2) return "The value must be 2 or bigger"; else return null;
			}
		};
		ret[0] = minParentOption;
		ret[1] = new InspectionPanel.FilterOption();
		return ret;
	}

	@Override
	protected ResultConsumer createViewTask() {
		return createResultsTask();
	}
}
