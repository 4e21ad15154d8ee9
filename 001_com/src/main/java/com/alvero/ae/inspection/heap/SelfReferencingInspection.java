/*
 * Defines a heap inspection that lists objects whose fields refer to the object itself, grouped by
 * class. SelfReferenceFinder does the search, and each class becomes a SelfReferenceItem with its
 * instance count and its total of self slots. The tab shows a class column, an object-count bar
 * and a selected bar of self references. That last bar also handles expanded FieldRef rows by
 * checking the referenced slot against the heap.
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
import com.alvero.support.Utils;
import com.alvero.ui.IconSet;
import com.alvero.ui.ValueBar;
import com.alvero.inspection.InspectionPanel;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.roots.view.NodeComparator;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;

import java.util.Comparator;

public final class SelfReferencingInspection extends Inspection {
	private static final String NAME = "Self referencing objects";
	private static final String INSPECTION_NAME = "Self referencing objects inspection";

	public SelfReferencingInspection(@NotNull ServiceComponent context,
			@NotNull Database snapshot, @NotNull MemPartMarker marker,
			@NotNull InspectionPanel2 tabs) {
		super(context, NAME, snapshot, marker,
				"self-referencing-objects", tabs);
	}

	protected InspectionResultView createTab() {
		return new SelfReferencingTab(getHeap());
	}

	@Override
	protected FindingsProvider createFinder(@NotNull MemPartMarker heapItems) {
		// The inherited settings object is passed as the IconSet.
		return new SelfReferenceFinder(heapItems, settings);
	}

	@Override
	@NotNull
	protected String getDescription() {
		return "Find objects with fields referencing 'this'.\n"
				+ "Problem: possibly incorrect logic and/or memory waste.\n"
				+ "Possible solution: remove redundant fields.";
	}

	@Override
	protected InspectionPanel.Option[] getTypeFilters() {
		// Offers a single FilterOption.
		return new InspectionPanel.Option[] { new InspectionPanel.FilterOption() };
	}

	@Override
	protected Inspection.ResultPanel createResultPanel() {
		return createTab();
	}

	private final class SelfReferencingTab extends Inspection.InspectionResultView {

		public SelfReferencingTab(@NotNull Heap heap) {
			super(SelfReferencingInspection.this.project, heap, new Palette(INSPECTION_NAME),
					"Run inspection to see the results");
		}

		@Override
		protected void addColumns(@NotNull ColumnSet<HeapItem> columns) {
			// Columns are Class, Objects and Self References; only the last is added with
			// addAndSelect.
			columns.add(new TreeColumn<HeapItem>("Class", new NodeComparator(
					heap), new ValueTextRenderer(SelfReferencingInspection.this.settings, heap)));
			columns.add(new TreeColumn<HeapItem>("Objects", new Comparator<HeapItem>() {
				@Override
				public int compare(HeapItem o1, HeapItem o2) {
					// Objects sorts by referrerCount, the number of instances in the class; rows
					// of other kinds rank as equal.
					return o1 instanceof SelfReferenceItem
							&& o2 instanceof SelfReferenceItem ? Utils.compare(
							((SelfReferenceItem) o1).referrerCount,
							((SelfReferenceItem) o2).referrerCount) : 0;
				}
			}, new ValueBar() {
				protected void showValue(@NotNull HeapItem object) {
					if (object instanceof SelfReferenceItem) {
						setValue(((SelfReferenceItem) object).referrerCount);
					}
				}

				@Override
				protected void update(@NotNull Object object) {
					showValue((HeapItem) object);
				}
			}, null));
			columns.addAndSelect(new TreeColumn<HeapItem>(
					"Self References",
					new Comparator<HeapItem>() {
						@Override
						public int compare(HeapItem o1, HeapItem o2) {
							// Class rows sort by their summed self slots. FieldRef rows sort by
							// the self-slot count recomputed for their referrer. Any other pair
							// returns 0.
							if (o1 instanceof SelfReferenceItem
									&& o2 instanceof SelfReferenceItem) {
								return Utils.compare(
										((SelfReferenceItem) o1).extraReferences,
										((SelfReferenceItem) o2).extraReferences);
							}
							if (o1 instanceof FieldRef
									&& o2 instanceof FieldRef) {
								int instanceIndex1 = ((FieldRef) o1)
										.getReferrerIndex();
								int instanceIndex2 = ((FieldRef) o2)
										.getReferrerIndex();
								return Utils.compare(
										SelfReferenceFinder
												.countIncomingRefs(heap,
														instanceIndex1),
										SelfReferenceFinder
												.countIncomingRefs(heap,
														instanceIndex2));
							}
							return 0;
						}
					},
					new ExtraReferenceCounter(),
					"Number of extra references to 'this'"));
		}

		/**
		 * The bar's total is the heap's largest reference count minus 1, the most slots any object
		 * can point back to itself with.
		 */
		private final class ExtraReferenceCounter extends ValueBar<HeapItem> {

			protected void showValue(@NotNull HeapItem object) {
				int max = SelfReferencingTab.this.heap.getMaxReferenceCount() - 1;
				if (object instanceof SelfReferenceItem) {
					setValue(((SelfReferenceItem) object).extraReferences);
					setTotal(max);
				} else if (object instanceof FieldRef) {
					FieldRef ref = (FieldRef) object;
					int instanceIndex = ref.getReferrerIndex();
					// -1: the object itself rather than one of its fields
					if (ref.getFieldIndex() == -1) {
						setValue(SelfReferenceFinder.countIncomingRefs(
								SelfReferencingTab.this.heap, instanceIndex));
						setTotal(max);
					} else if (instanceIndex == SelfReferencingTab.this.heap.getReference(
							instanceIndex, ref.getFieldIndex())) {
						setValue(1);
						setTotal(max);
					} else {
						// Fields that do not point to their owner, and rows of other kinds, set
						// neither value nor total.
						Utils.noOp();
					}
				} else {
					Utils.noOp();
				}
			}

			@Override
			protected void update(@NotNull Object object) {
				showValue((HeapItem) object);
			}
		}
	}

	final static class SelfReferenceItem extends Inspection.InspectionResult {
		/**
		 * The total of self-pointing slots over all instances of the class.
		 */
		private final int extraReferences;
		/**
		 * The number of instances in the class, taken from the referrers array length.
		 */
		private final int referrerCount;

		public SelfReferenceItem(ClassName cls, int[] referrers,
				int extraReferences, @NotNull IconSet iconSet) {
			super(createHeader(cls, iconSet), referrers, 0, cls);
			this.extraReferences = extraReferences;
			referrerCount = referrers.length;
		}

		@Override
		protected String formatLabel(int classes, int objects) {
			// Only the object count is used in the label.
			return TimeLabels.formatPlural(objects, "object");
		}
	}
}
