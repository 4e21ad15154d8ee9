/*
 * Derives profiler objects from an action context: heaps, object markers, call-tree nodes,
 * snapshot databases and session panels, all read through MenuKeys entries. Most chains start from
 * the tabbed-pane session panel, whose own database gives the heap and call-tree times, while
 * thread lookups first try a comparison snapshot shown in the panel's selected tab. Find methods
 * return null when a link in the chain is missing; require methods turn that null into a
 * precondition failure.
 */
package com.alvero.ae.context;

import static com.alvero.annotations.Preconditions2.assertNull;
import static com.alvero.annotations.Preconditions2.requireNonNull;

import com.alvero.actions.CompareSnapshotAction;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.ClassName;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.MethodInfo;
import com.alvero.allocation.Heap;
import com.alvero.allocation.ObjectId;
import com.alvero.marker.MemPartMarker;
import com.alvero.probe.db.CallTreeTimes;
import com.alvero.ui.CostCategory;
import com.alvero.ui.Describable;
import com.alvero.ae.welcome.SessionPanel;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;

import javax.swing.JComponent;

public class ContextQueries
{
	@Nullable
	public static Heap findHeap(@NotNull ActionContext aic)
	{
		// Uses the panel's own database, never the comparison snapshot that findThread may prefer.
		Database info = findThreadFromWindow(aic);
		return info != null ? info.getMemPart() : null;
	}

	@Nullable
	public static Heap findRoot(@NotNull ActionContext aic) { return findHeap(aic); }

	public static Heap requireRoot(@NotNull ActionContext aic) { return requireHeap(aic); }

	@NotNull
	public static Heap requireHeap(@NotNull ActionContext aic)
	{
		return requireNonNull(findHeap(aic));
	}

	/** Returns 0 when no object is in the context. */
	public static int findObjectId(@NotNull ActionContext aic)
	{
		// The object id comes from the frameCount entry; 0 doubles as the no-object value.
		ObjectId count = aic.get(MenuKeys.frameCount);
		return count != null ? count.getValue() : 0;
	}

	public static int getFrameCount(@NotNull ActionContext aic) { return findObjectId(aic); }

	@NotNull
	public static MemPartMarker createNodeSet(@NotNull ActionContext aic, @NotNull Heap heap)
	{
		MemPartMarker sampleSet;
		Describable instances = aic.get(MenuKeys.filter);
		// A filter takes priority and marks its own set, ignoring any single selected object;
		// without a filter the single object is marked, and an id of 0 throws.
		if (instances != null)
		{
			sampleSet = heap.createMarker();
			instances.applyTo(sampleSet);
		}
		else
		{
			int objectId = findObjectId(aic);
			if (objectId == 0)
				throw new RuntimeException("no objects in context");

			sampleSet = heap.createMarker();
			sampleSet.mark(objectId);
		}
		return sampleSet;
	}

	@Nullable
	public static MemPartMarker fromRawValue(@NotNull Heap heap, @NotNull ActionContext aic)
	{
		MemPartMarker r = null;
		Object value = aic.get(MenuKeys.rawValue);
		// A marker value is reused as-is only when non-empty, so an empty one yields null; an int
		// array is copied into a fresh marker; any other non-null type fails the assertion.
		if (value instanceof MemPartMarker)
		{
			MemPartMarker nn = (MemPartMarker)value;
			if (!nn.isEmpty())
				r = nn;
		}
		else
		if (value instanceof int[])
		{
			r = heap.createMarker();
			r.markAll((int[])value);
		}
		else
			assertNull(value);
		return r;
	}

	@Nullable
	public static MethodInfo findTree(@NotNull ActionContext aic, boolean visibleOnly)
	{
		MethodInfo root = lookupTree(aic);

		if (root == null)
			return null;

		if (visibleOnly && !root.isVisible())
			return null;

		return root;
	}

	@Nullable
	public static MethodInfo findVisibleTree(@NotNull ActionContext aic)
	{
		return findTree(aic, true);
	}

	@NotNull
	public static MethodInfo requireTree(@NotNull ActionContext aic)
	{
		return requireNonNull(findTree(aic, true));
	}

	@Nullable
	public static MethodInfo findSelectableTree(@NotNull ActionContext aic)
	{
		MethodInfo m = findTree(aic, true);
		if (m != null)
		{
			// A visible node is still rejected when it is synthetic, merged or excluded; a null
			// result passes through unchanged.
			if (m.synthetic)
				return null;
			if (m.merged)
				return null;
			if (m.excluded)
				return null;
		}

		return m;
	}

	/** Uses the call node if present, else resolves the selected frame in the current thread. */
	@Nullable
	private static MethodInfo lookupTree(@NotNull ActionContext aic)
	{
		// An explicit call node wins; otherwise the selected frame's index is resolved against the
		// current thread's state, and an empty selection gives null.
		MethodInfo root = aic.get(MenuKeys.callNode);
		if (root != null)
			return root;

		CallFrame selectedNode = aic.get(MenuKeys.selection);
		if (selectedNode == null || selectedNode.isEmpty())
			return null;

		Database threadInfo = findThread(aic);
		return threadInfo == null ? null : threadInfo.getState().findEvent(selectedNode.getIndex());
	}

	@Nullable
	public static Database findThread(@NotNull ActionContext aic)
	{
		// A comparison snapshot shown in the selected tab takes precedence over the panel's own
		// database.
		Database info = findSelectedThread(aic);
		if (info != null)
			return info;

		return findThreadFromWindow(aic);
	}

	@NotNull
	public static Database requireThread(@NotNull ActionContext aic)
	{
		return requireNonNull(findThread(aic));
	}

	@Nullable
	public static SessionPanel findActiveWindow(@NotNull ActionContext aic)
	{
		SessionPanel wp = aic.get(MenuKeys.tabbedPane);
		// Only panels whose info type reports running count; findInactiveWindow is the stopped
		// counterpart.
		if (wp == null || !wp.getInfo().getType().isRunning())
			return null;

		return wp;
	}

	@Nullable
	public static SessionPanel findInactiveWindow(@NotNull ActionContext aic)
	{
		SessionPanel wp = aic.get(MenuKeys.tabbedPane);
		if (wp == null || !wp.getInfo().getType().isStopped())
			return null;

		return wp;
	}

	@Nullable
	public static Database findSelectedThread(@NotNull ActionContext aic)
	{
		SessionPanel wp = aic.get(MenuKeys.tabbedPane);
		if (wp == null)
			return null;

		// The cast assumes the selected tab is a JComponent; a panel with no selected tab gives
		// null.
		JComponent component = (JComponent)wp.getTabs().getSelectedComponent();
		if (component == null)
			return null;

		return CompareSnapshotAction.openedComparisons.findSelectedSnapshot(component);
	}

	/** Obtained from a {@link SessionPanel} */
	@Nullable
	public static Database findThreadFromWindow(@NotNull ActionContext aic)
	{
		SessionPanel wp = aic.get(MenuKeys.tabbedPane);
		return wp != null ? wp.getInfo() : null;
	}

	@Nullable
	public static String findLabel(@NotNull ActionContext aic)
	{
		// A label entry gives its full class name; otherwise the name of the heap object with the
		// context's id is used, or null if either is missing.
		ClassName name = aic.get(MenuKeys.label);
		if (name != null)
			return name.getFullName();

		String r;

		int objectId = findObjectId(aic);
		if (objectId == 0)
			return null;

		Heap heap = findHeap(aic);
		if (heap == null)
			return null;

		r = heap.getObject(objectId).getName();

		return r;
	}

	public static boolean hasData(@NotNull ActionContext aic)
	{
		Heap heap = findHeap(aic);
		// Checks for a heap plus either an object id or a filter, the two inputs createNodeSet
		// accepts.
		return heap != null && (findObjectId(aic) != 0 || aic.has(MenuKeys.filter));
	}

	@Nullable
	public static CallTreeTimes findInfo(@NotNull ActionContext aic)
	{
		Database threadInfo = findThreadFromWindow(aic);
		return threadInfo != null ? threadInfo.getState().getCallTreeTimes() : null;
	}

	@NotNull
	public static CostCategory requireMode(@NotNull ActionContext aic)
	{
		CostCategory mode = aic.get(MenuKeys.profilingMode);
		// Falls back to CPU when no profiling mode is supplied.
		return mode != null ? mode : CostCategory.CPU;
	}
}
