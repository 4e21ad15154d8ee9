/*
 * Static helpers that read typed values from an ActionContext and turn them into profiling
 * objects: the heap snapshot, an object marker set, the method for a selected call frame, a class
 * name, a time corrector and a measure kind. Databases come from the context's tabbed view or
 * capture panel; graphOf maps the session-model database held there to the open graph-model
 * Database with the same file. The require variants call Checks.fail when their lookup gives null.
 * The final group forwards to the lookups in com.alvero.ae.context.ContextQueries.
 */
package com.alvero.ui.context;

import com.alvero.actions.CompareSnapshotAction;
import com.alvero.alloc.ClassKey;
import com.alvero.alloc.HeapSnapshot;
import com.alvero.ui.capture.ProfilingPanel;
import com.alvero.core.snapshot.HeapMarker;
import com.alvero.graph.CallFrame;
import com.alvero.graph.Database;
import com.alvero.graph.Method;
import com.alvero.query.TimeCorrector;
import com.alvero.reference.ClassRef;
import com.alvero.ui.Labeled;
import com.alvero.ui.MeasureKind;
import com.alvero.ui.TabbedWindow;
import com.alvero.util2.Checks;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ContextQueries {
	public static @Nullable HeapSnapshot getCurrentSet(@NotNull ActionContext ctx) {
		Database db = findSource(ctx);
		// Null when neither a tabbed view nor a capture panel yields a database.
		return db != null ? db.getMemPart() : null;
	}

	public static @NotNull HeapSnapshot requireCurrentSet(@NotNull ActionContext ctx) {
		HeapSnapshot set = getCurrentSet(ctx);
		if (set == null)
			Checks.fail();
		return set;
	}

	public static int getObjectCount(@NotNull ActionContext ctx) {
		ClassKey key = ctx.get(PropertyKeys.objectCount);
		// The ClassKey's key serves as an object id, and 0 stands for no object.
		return key != null ? key.getKey() : 0;
	}

	public static @NotNull HeapMarker buildCollector(@NotNull ActionContext ctx, @NotNull HeapSnapshot set) {
		@NotNull HeapMarker collector;
		@Nullable Labeled or = ctx.get(PropertyKeys.collector);
		// A collector in the context takes precedence over the object id; either way a fresh mark
		// set is made from set on each call, and a context with neither throws.
		if (or != null) {
			collector = set.newMarkSet();
			or.attach(collector);
		} else {
			int oid = getObjectCount(ctx);
			if (oid == 0)
				throw new RuntimeException("no objects in context");

			collector = set.newMarkSet();
			collector.mark(oid);
		}
		return collector;
	}

	public static @Nullable HeapMarker findCollector(@NotNull HeapSnapshot set, @NotNull ActionContext ctx) {
		@Nullable HeapMarker collector;
		// Accepts three shapes: a HeapMarker, reused unless disposed, in which case the result is
		// null; an int array, which becomes a new marker with every id marked; or null. Any other
		// type reaches Checks.fail.
		Object objs = ctx.get(PropertyKeys.rawData);
		if (objs instanceof HeapMarker) {
			collector = ((HeapMarker) objs).isDisposed() ? null : (HeapMarker) objs;
		} else if (objs instanceof int[]) {
			collector = set.newMarkSet();
			collector.markAll((int[]) objs);
		} else {
			if (objs != null)
				Checks.fail();
			collector = null;
		}
		return collector;
	}

	public static @Nullable Method findSnapshot(@NotNull ActionContext ctx, boolean checkSnapshot) {
		Method snapshot = lookupSnapshot(ctx);
		if (snapshot == null)
			return null;

		// With checkSnapshot true, a method without an index is rejected, so findValidSnapshot
		// returns null where findSnapshot(ctx, false) would return that method.
		if (checkSnapshot)
			if (!snapshot.hasIndex())
				return null;    // invalid snapshot

		return snapshot;
	}

	public static @Nullable Method getValidSnapshotOrNull(@NotNull ActionContext ctx) {
		return findSnapshot(ctx, true);
	}

	public static @Nullable Method findValidSnapshot(@NotNull ActionContext ctx) {
		return getValidSnapshotOrNull(ctx);
	}

	public static @NotNull Method requireValidSnapshot(@NotNull ActionContext ctx) {
		@NotNull Method snapshot = findSnapshot(ctx, true);
		if (snapshot == null)
			Checks.fail();

		return snapshot;
	}

	public static @Nullable Method findCompleteSnapshot(@NotNull ActionContext ctx) {
		Method s = findSnapshot(ctx, true);
		// Excludes internal methods, constructors and own pseudo methods as well as unindexed
		// ones.
		return s != null && !s.internal && !s.constructor && !s.ownPseudo ? s : null;
	}

	// stored state first, else resolve it from the call frame
	private static @Nullable Method lookupSnapshot(@NotNull ActionContext ctx) {
		// An explicitly stored method wins; otherwise the call frame's index is resolved in the
		// database state, and a root frame maps to no method.
		Method screenshot = ctx.get(PropertyKeys.snapshotState);
		if (screenshot != null)
			return screenshot;

		CallFrame frame = ctx.get(PropertyKeys.snapshot);
		if (frame == null || frame.isRoot())
			return null;

		Database db = findSnapshotSource(ctx);

		return db != null ? db.getState().getMethod(frame.getIndex()) : null;
	}

	public static @Nullable Database findSnapshotSource(@NotNull ActionContext ctx) {
		// find in selected snapshot
		Database db = findSelectedSource(ctx);
		// The comparison snapshot selected in the tabs is preferred over the window's own
		// database.
		return db != null ? db : findSource(ctx);
	}

	public static @Nullable Database findSelectedSource(@NotNull ActionContext ctx) {
		TabbedWindow tabbedView = ctx.get(PropertyKeys.tabbedView);
		if (tabbedView == null)
			return null;
		JComponent sel = (JComponent) tabbedView.getSelectedComponent();
		// The selected tab is looked up in the comparison registry to find its snapshot, which
		// graphOf then maps to the open database.
		return sel != null ? graphOf(CompareSnapshotAction.comparisonListeners.getSelectedSnapshot(sel)) : null;
	}

	public static @Nullable Database findSource(@NotNull ActionContext ctx) {
		TabbedWindow tabbedView = ctx.get(PropertyKeys.tabbedView);
		// When a tabbed view is present its context is returned even if null; the capture panel is
		// not consulted then.
		if (tabbedView != null) {
			return tabbedView.getContext();
		}

		ProfilingPanel sourceView = ctx.get(PropertyKeys.sourceView);
		return sourceView != null ? graphOf(sourceView.getSession()) : null;
	}

	/**
	 * The comparison registry and the capture panel hold the session model's database; the
	 * graph model's database of the same snapshot file is the open one with that file (null when the
	 * snapshot is not open there).
	 */
	private static @Nullable Database graphOf(@Nullable com.alvero.snapshot.Database db) {
		java.io.File file = db != null ? db.getFile() : null;
		if (file == null)
			return null;
		// Matching is by File.equals, and the first open database with that file is returned.
		for (Database open : Database.getOpenDatabases()) {
			if (file.equals(open.getFile()))
				return open;
		}
		return null;
	}

	public static @Nullable String getDescription(@NotNull ActionContext ctx) {
		ClassRef descriptor = ctx.get(PropertyKeys.descriptor);
		// A stored descriptor wins; otherwise the class of the context's object is read from the
		// current heap set, giving null when there is no object id or no set.
		if (descriptor != null)
			return descriptor.getInternalName();

		// get descriptor from snapshot
		int objectId = getObjectCount(ctx);
		if (objectId == 0)
			return null;

		@Nullable HeapSnapshot s = getCurrentSet(ctx);
		if (s == null)
			return null;

		return s.getClassInfoOfObject(objectId).getName();
	}

	public static boolean hasObjects(@NotNull ActionContext ctx) {
		// A collector counts as having objects even when no object id is set.
		return getObjectCount(ctx) != 0 || ctx.has(PropertyKeys.collector);
	}

	public static @Nullable TimeCorrector getStatsContext(@NotNull ActionContext ctx) {
		Database db = ContextQueries.findSource(ctx);
		return db != null ? db.getState().getTimeCorrector() : null;
	}

	public static @NotNull MeasureKind getArchitecture(@NotNull ActionContext ctx) {
		MeasureKind u = ctx.get(PropertyKeys.architecture);
		// Defaults to CPU when the context holds no value.
		return u != null ? u : MeasureKind.CPU;
	}

	// The lookups of the session-view actions under the names that they call; the snapshot, heap and
	// call-tree queries of the session view stand in com.alvero.ae.context.ContextQueries.
	public static @Nullable com.alvero.snapshot.Database getDatabase(@NotNull ActionContext ctx) { return com.alvero.ae.context.ContextQueries.findThread(ctx); }

	/**
	 * findRoot and getAllocationNode both resolve through findHeap, just as getCallNode and
	 * getMatchingMethod both go through findSelectableTree.
	 */
	public static @Nullable com.alvero.allocation.Heap findRoot(@NotNull ActionContext ctx) { return com.alvero.ae.context.ContextQueries.findHeap(ctx); }

	public static @NotNull com.alvero.allocation.Heap requireRoot(@NotNull ActionContext ctx) { return com.alvero.ae.context.ContextQueries.requireHeap(ctx); }

	public static @Nullable String getClassName(@NotNull ActionContext ctx) { return com.alvero.ae.context.ContextQueries.findLabel(ctx); }

	public static @NotNull com.alvero.ui.CostCategory getCostCategory(@NotNull ActionContext ctx) { return com.alvero.ae.context.ContextQueries.requireMode(ctx); }

	public static @Nullable com.alvero.snapshot.MethodInfo getCallNode(@NotNull ActionContext ctx) { return com.alvero.ae.context.ContextQueries.findSelectableTree(ctx); }

	// The diff base is the comparison snapshot selected in the window's tabs; the CPU data, heap and
	// method lookups of the session view's actions (twin: CpuBackTracesAction).
	public static @Nullable com.alvero.snapshot.Database getDiffBase(@NotNull ActionContext ctx) { return com.alvero.ae.context.ContextQueries.findSelectedThread(ctx); }

	public static @Nullable com.alvero.probe.db.CallTreeTimes getMethod(@NotNull ActionContext ctx) { return com.alvero.ae.context.ContextQueries.findInfo(ctx); }

	public static @Nullable com.alvero.allocation.Heap getAllocationNode(@NotNull ActionContext ctx) { return com.alvero.ae.context.ContextQueries.findHeap(ctx); }

	public static @Nullable com.alvero.snapshot.MethodInfo getMatchingMethod(@NotNull ActionContext ctx) { return com.alvero.ae.context.ContextQueries.findSelectableTree(ctx); }
}
