/*
 * Defines a heap inspection that finds non-serializable objects reachable from serializable
 * instances. It gives the search to SerializableReferenceFinder and shows the results in a tab
 * with one row per serializable class. That tab sits beside a serializable-paths tab and an
 * allocation call tree tab. For HPROF snapshots and Portable Heap Dumps it returns its own
 * unavailability message instead of the inherited one. Each row is a NonSerializableItem and shows
 * the class name and a bar with its count of reached non-serializable objects.
 */
package com.alvero.ae.inspection.heap;

import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.Heap;
import com.alvero.allocation.HeapItem;
import com.alvero.allocation.PathFinder;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.Utils;
import com.alvero.ui.IconSet;
import com.alvero.ui.RichText;
import com.alvero.ui.DpiScale;
import com.alvero.ui.ValueBar;
import com.alvero.inspection.InspectionPanel;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.roots.view.NodeComparator;
import com.alvero.roots.view.ValueTextRenderer;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tabs.AllocationCallTreeTab;
import com.alvero.ae.tabs.AnalysisTabs;
import com.alvero.ae.tabs.SerializablePathsTab;
import com.alvero.ae.tabs.ViewTab;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.treetable.Palette;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComponent;

public final class NonSerializableInspection extends Inspection {

	private static final String NAME = "Non-serializable objects referenced from Serializable";
	private static final String INSPECTION_NAME = "Non-serializable objects referenced from Serializable inspection";

	public NonSerializableInspection(@NotNull ServiceComponent context,
			@NotNull Database snapshot, @NotNull MemPartMarker marker,
			@NotNull InspectionPanel2 tabs) {
		super(context, NAME, snapshot, marker, "serialization", tabs);
	}

	@Override
	@NotNull
	protected JComponent createView() {
		// The new view is kept in the inherited resultView field and is also passed as the first
		// tab of AnalysisTabs, ahead of the paths and allocation tabs.
		resultView = createTab();
		List<ViewTab> viewTabs = Arrays.<ViewTab>asList(
				new SerializablePathsTab(project, getHeap()),
				AllocationCallTreeTab.create(project, snapshot));
		JComponent viewTabsTree = new AnalysisTabs(resultView, viewTabs,
				project.getRegistry()).getComponent();
		// Turns a null component into an IllegalStateException, so this @NotNull method never
		// returns null.
		if (viewTabsTree == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return viewTabsTree;
	}

	/**
	 * Builds a new tab over the current heap on each call; both createView and createResultPanel
	 * use it.
	 */
	protected InspectionResultView createTab() {
		return new NonSerializableTab(getHeap());
	}

	@Override
	protected FindingsProvider createFinder(@NotNull MemPartMarker heapItems) {
		// Passing false for javaExcluded means the walk does not expand a serializable object that
		// is itself a starting candidate of some class.
		return new SerializableReferenceFinder(heapItems, false, settings);
	}

	@Override
	@NotNull
	protected String getDescription() {
		return "Find non-serializable objects accessible from serializable objects.\n"
				+ "Problem: such objects cause java.io.NotSerializableException on attempt to serialize them.\n"
				+ "Possible solution: make sure serializable objects do not refer to non-serializable objects,\n"
				+ "or use 'transient' modifier for fields not intended for serialization.";
	}

	@Override
	protected InspectionPanel.Option[] getTypeFilters() {
		// An empty array, so this inspection offers no type filters.
		return new InspectionPanel.Option[0];
	}

	@Override
	@NotNull
	protected String getUnavailableReason() {
		// The format checks run before the inherited reason is consulted, so these two snapshot
		// kinds always get these specific messages.
		if (snapshot.isHprof())
			return "This inspection is not available for HPROF snapshots. Find detail in the Help.";
		if (snapshot.isPhd())
			return "This inspection is not available for a Portable Heap Dump. Find detail in the Help.";
		String reason = super.getUnavailableReason();
		if (reason == null) {
			throw new IllegalStateException("Method must not return null");
		}
		return reason;
	}

	@Override
	protected Inspection.ResultPanel createResultPanel() {
		return createTab();
	}

	private final class NonSerializableTab extends Inspection.InspectionResultView {

		public NonSerializableTab(@NotNull Heap heap) {
			super(NonSerializableInspection.this.project, heap, new Palette(INSPECTION_NAME),
					"Run inspection to see the results");
		}

		@Override
		protected void addColumns(@NotNull ColumnSet<HeapItem> columns) {
			// The Name column is added with addAndSelect. Its renderer labels values with
			// SerializablePathsTab.SerializableLabel.
			columns.addAndSelect(new TreeColumn<HeapItem>("Name",
					new NodeComparator(heap),
					new ValueTextRenderer(NonSerializableInspection.this.settings, heap,
							new SerializablePathsTab.SerializableLabel())));
			columns.add(new TreeColumn<HeapItem>(
					"Non-Serializable Objects", new Comparator<HeapItem>() {
						@Override
						public int compare(HeapItem o1, HeapItem o2) {
							// Returns 0 unless both rows are NonSerializableItem, so mixed row
							// kinds rank as equal; two items with counts 3 and 7 compare as
							// Utils.compare(3, 7).
							return o1 instanceof NonSerializableItem
									&& o2 instanceof NonSerializableItem ? Utils.compare(
									((NonSerializableItem) o1).getObjectCount(),
									((NonSerializableItem) o2).getObjectCount()) : 0;
						}
					}, new ValueBar() {
						protected void showValue(@NotNull HeapItem object) {
							// Rows of other kinds get no value, so the bar is left as it was.
							if (object instanceof NonSerializableItem)
								setValue(((NonSerializableItem) object).getObjectCount());
						}

						@Override
						protected void update(@NotNull Object object) {
							showValue((HeapItem) object);
						}
					}, "Count of non-serializable objects"));
		}
	}

	public final static class NonSerializableItem extends Inspection.InspectionResult {

		/**
		 * SerializableReferenceFinder fills this with the class index of the serializable class
		 * whose instances started the search.
		 */
		public final int objectIndex;
		/**
		 * The node filter that the search used to choose which references to follow.
		 */
		public final PathFinder.NodeFilter filter;

		public NonSerializableItem(ClassName cls, int[] referrers,
			int objectIndex, @NotNull PathFinder.NodeFilter filter,
			@NotNull IconSet iconSet) {
			super(buildHeader(cls.getFullName(), iconSet), referrers, 0, cls);
			this.objectIndex = objectIndex;
			this.filter = filter;
		}

		@Override
		protected String formatLabel(int classes, int objects) {
			// Only the object count is used and the class count is ignored, so a row with 5
			// objects is labelled with formatPlural(5, "object").
			return TimeLabels.formatPlural(objects, "object");
		}

		private static RichText buildHeader(String typeName,
											@NotNull IconSet iconSet) {
			RichText header = new RichText();
			// The header reads as the fixed text, then a small DPI-scaled spacer, then the class
			// name with its icon.
			header.addText("Non-serializable objects inside instances of");
			header.addSpacer(DpiScale.SMALL);
			appendClassName(header, typeName, iconSet);
			return header;
		}
	}
}
