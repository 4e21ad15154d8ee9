/*
 * Collects the classes of the selected heap objects into a marker and opens them in a memory view
 * tab titled "Classes". A single selected object contributes its class index. Otherwise the
 * context's object set is copied into a marker. If that marker is empty, the class selected in an
 * enclosing comparison panel is found by scanning heap objects. prepare uses the same lookup, so a
 * comparison view can enable the action even with no selected objects.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.allocation.Heap;
import com.alvero.marker.MemPartMarker;
import com.alvero.support.Dialogs;
import com.alvero.ui.MemoryView;
import com.alvero.ui.ObjectSelector;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TabUtils;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextHelper;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.memory.comparison.ComparisonPanel;
import com.alvero.ui.view.ViewContext;

import javax.swing.JComponent;

/**
 * Creates a view containing the classes of the selected objects.
 */
public final class SelectedObjectsClassAction extends AppAction {
	@NotNull
	private final ServiceComponent snapshot;

	public SelectedObjectsClassAction(@NotNull ServiceComponent snapshot) {
		this.snapshot = snapshot;
		setName("Selected Objects Class{l}");
		setDescription("View classes of the selected objects");
	}

	@Override
	public void perform(@NotNull ActionContext ctx) {
		ViewContext view = ctx.require(MenuKeys.VIEW);
		Database database = view.getDatabase();
		Heap heap = database.requireMemPart();
		MemPartMarker marker;
		final int objectIdx = ContextHelper.getSelectedIndex(ctx);
		if (objectIdx != 0) {
			// A non-zero index means one selected object, and only its class is marked. For
			// example, an object whose class has index 7 marks just index 7.
			int classIdx = heap.getClassIndex(objectIdx);
			marker = heap.newMarker();
			marker.mark(classIdx);
		} else {
			ObjectSelector selector = ctx.get(MenuKeys.OBJECT_SET);
			if (selector != null) {
				// UI action performed on a selected object
				try (MemPartMarker temp = heap.newMarker()) {
					selector.fillMarker(temp);
					marker = heap.copyOf(temp);
				}
			} else {
				// Without a selector, an empty marker is created so the comparison-panel fallback
				// below can still fill it.
				marker = heap.newMarker();
			}
			// This fallback runs only on the object-set path. It never runs when a single index
			// was selected.
			if (marker.isEmpty()) {
				final int classIdx = findSelectedClassIndex(ctx);
				// A result of 0 means no class was found. Nothing is marked, and the empty check
				// below shows a message.
				if (classIdx != 0) {
					marker.mark(classIdx);
				}
			}
		}
		if (marker.isEmpty()) {
			Dialogs.showInformationMessage("No classes to open");
		} else {
			TabUtils.focusTab(ctx);
			view.getTabs()
					.addTab("Classes",
							new MemoryView(snapshot, database, marker, "Classes", MemoryView.SelectMode.SELECT_REF_EXPLORER));
		}
	}

	/**
	 * Returns the index of the object of the selected class in a comparison view, or 0 if there is none.
	 */
	private static int findSelectedClassIndex(@NotNull ActionContext ctx) {
		// The search walks up the Swing hierarchy from the context component. Outside a
		// ComparisonPanel the lookup gives 0 at once.
		final JComponent component = ctx.getComponent();
		ComparisonPanel comparisonPanel = SwingUtils.getAncestorOfClass(ComparisonPanel.class, component);
		if (comparisonPanel == null) {
			return 0;
		}
		final String className = ContextHelper.getSelectedClassName(ctx);
		if (className == null) {
			return 0;
		}
		final Heap heap = ContextHelper.getHeap(ctx);
		// A missing classNode also yields 0, before any heap scan.
		if (comparisonPanel.classNode == null) {
			return 0;
		}
		final int classIdx = comparisonPanel.classNode.getIndex();
		// Objects are visited in getObjectIndexes order. The first match on both the panel's class
		// index and the selected class name is returned, so the cost grows with the number of heap
		// objects.
		for (int objectIdx : Preconditions2.required(heap).getObjectIndexes()) {
			if (heap.getClassIndexOf(objectIdx) == classIdx && className.equals(heap.getClassAt(objectIdx).getName())) {
				return objectIdx;
			}
		}
		return 0;
	}

	@Override
	public void prepare(@NotNull ActionContext ctx) {
		// Because || short-circuits, the comparison-panel scan runs in prepare only when
		// hasSelectedObjects is false.
		setEnabled(ContextHelper.hasSelectedObjects(ctx) || findSelectedClassIndex(ctx) != 0);
	}
}
