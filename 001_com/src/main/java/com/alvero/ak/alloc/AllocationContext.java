/*
 * Tracks, per thread, which call-tree nodes filtered-call expansion has revealed, keeping them in
 * the bit marker markCache. The static queries canExpandFiltered and countFilteredChain work only
 * for child nodes in an inverted tree. They combine the source's marked frames with the thread's
 * own marks to decide whether a row offers an expansion. The collecting methods build a
 * PendingRecord in one of two ways: as a chain of single filtered children, or as the filtered
 * nodes of a depth-limited subtree. markFilteredSiblings instead walks parents upward and pushes
 * its record onto the RecordingContexts stack. Every node is marked through
 * PendingRecord.markVisited. Several public methods only forward to these.
 */
package com.alvero.ak.alloc;

import com.alvero.ui.ColumnModel;
import com.alvero.ui.ReachabilityUtils;
import com.alvero.ak.table.TreeSettings;
import com.alvero.graph.FrameTable;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.ThreadRecord;
import com.alvero.graph.Metric;
import com.alvero.graph.CallFrame;
import com.alvero.graph.SnapshotData;
import com.alvero.core.snapshot.PooledBitMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Filtered-call expansion marks for one thread.
 */
public class AllocationContext
{
	/**
	 * Nodes marked by expansion
	 */
	PooledBitMarker markCache;

	/**
	 * Quick test whether expanding filtered calls under the node can change anything.
	 */
	public static boolean canExpandFiltered(
		@NotNull ProfilingContext context, @Nullable ThreadRecord thread,
		int nodeIndex, @NotNull Metric[] roots, @NotNull RecordingContexts filterContexts)
	{
		// Non-child indices never offer an expansion, and neither does any node when the view is
		// not inverted.
		if (!CallFrame.isChildIndex(nodeIndex))
			return false;
		if (!context.getState().getOptions().inverted)
			return false;
		@NotNull PooledBitMarker marker = context.getSources().getMarkedFrames();
		@NotNull FrameTable tt = context.getState().getReferenceTable();
		// All three tests must pass, and they run cheapest first. The node is marked in the source
		// frames. The thread's context has not marked it, and findContext returning null counts as
		// unmarked. Some direct child with a non-zero value is marked too.
		return marker.isMarked(nodeIndex)
			&& !isMarkedIn(filterContexts.findContext(thread), nodeIndex)
			&& hasMarkedFilteredChild(tt, roots, marker, thread, nodeIndex);
	}

	/**
	 * expandMore picks the depth-limited subtree; otherwise only the chain of single filtered
	 * children is taken. getOrCreateContext ensures the thread has a context whose markCache
	 * receives the marks.
	 */
	private static void applyExpansion(boolean expandMore,
		@NotNull ProfilingContext context, @Nullable ThreadRecord thread, int nodeIndex,
		@NotNull Metric[] roots,
		@NotNull RecordingContexts filterContexts)
	{
		@NotNull AllocationContext ctx = filterContexts.getOrCreateContext(thread);
		filterContexts.push(expandMore
			? ctx.collectFilteredTree(context, thread, nodeIndex)
			: ctx.collectFilteredChain(context, roots, thread, nodeIndex));
	}

	/**
	 * Collects the chain of single filtered children below the node.
	 */
	public PendingRecord collectFilteredChain(
		@NotNull ProfilingContext context, @NotNull Metric[] roots, @Nullable ThreadRecord thread, int nodeIndex)
	{
		SnapshotData data = context.getState();
		FrameTable tree = data.getReferenceTable();
		// getMarkBuffer may replace markCache with a larger marker, so it is fetched before
		// anything is marked.
		@NotNull PooledBitMarker marker = getMarkBuffer(data);
		PendingRecord expansion = new PendingRecord(thread);
		// markVisited records a node only if this marker has not marked it yet, so nodes from
		// earlier expansions are not recorded again.
		expansion.markVisited(marker, nodeIndex);
		int singleFilteredChild = findSingleFilteredChild(tree, roots, thread, nodeIndex);
		// Follows the chain until the candidate is not a child index or its method is not flagged.
		// It takes at most maxDepth - 1 steps; for example, maxDepth 5 adds up to 4 nodes below
		// the start node.
		for (
			int i=0;
			i < TreeSettings.maxDepth - 1 && CallFrame.isChildIndex(singleFilteredChild) && tree.getMethod(singleFilteredChild).isFlagged();
			i++)
		{
			expansion.markVisited(marker, singleFilteredChild);
			singleFilteredChild = findSingleFilteredChild(tree, roots, thread, singleFilteredChild);
		}

		return expansion;
	} // collectFilteredChain()

	/**
	 * Collects the filtered nodes of the subtree below the node, down to a limited depth.
	 */
	public PendingRecord collectFilteredTree(
		@NotNull ProfilingContext context, @Nullable ThreadRecord thread, int nodeIndex)
	{
		@NotNull PooledBitMarker marker = getMarkBuffer(context.getState());
		PendingRecord expansion = new PendingRecord(thread);
		expansion.markVisited(marker, nodeIndex);

		// Starting at maxDepth - 1 covers maxDepth levels below the node. With maxDepth 3, levels
		// 1, 2 and 3 are marked, and the call at depth 0 no longer recurses.
		markRecursive(context.getState().getReferenceTable(), marker, expansion, nodeIndex, TreeSettings.maxDepth - 1);
		return expansion;
	}// collectFilteredTree()

	/**
	 * Partial recursive traversal
	 */
	private static void markRecursive(@NotNull FrameTable tree,
		@NotNull PooledBitMarker marker, @NotNull PendingRecord expansion,
		int nodeIndex,
		int depth)
	{
		// Descends into every reachable child, flagged or not, but only flagged ones are marked.
		// Ids that are not child indices are skipped together with their subtrees.
		for(int id : ReachabilityUtils.findReachableIds(nodeIndex, tree, null))
		{
			if (CallFrame.isChildIndex(id))
			{
				if (tree.getMethod(id).isFlagged())
					expansion.markVisited(marker, id);
				if (depth > 0)
					markRecursive(tree, marker, expansion, id, depth-1);
			}
		}
	} // markRecursive()

	/**
	 * Count length of linear chain looking upper.
	 */
	public static int countFilteredChain(@NotNull ProfilingContext context, @Nullable ThreadRecord thread, int nodeIndex, @NotNull RecordingContexts filterContexts)
	{
		if (!CallFrame.isChildIndex(nodeIndex))
			return 0;
		@NotNull SnapshotData data = context.getState();
		if (!data.getOptions().inverted)
			return 0;
		@NotNull PooledBitMarker marker = context.getSources().getMarkedFrames();
		// A node already marked in the source frames has no hidden chain above it to count.
		if (marker.isMarked(nodeIndex))
			return 0;

		// Starts at -1, so the first allowed ancestor adds nothing. For example, allowed parent
		// and grandparent with a failing great-grandparent give 1. A failing parent gives -1.
		int count = -1;
		AllocationContext ctx = filterContexts.findContext(thread);
		FrameTable tree = data.getReferenceTable();
		// Counting begins at the parent, not at the node itself.
		nodeIndex = tree.parentFrameOf(nodeIndex);
		while (CallFrame.isChildIndex(nodeIndex) && ColumnModel.isAllowed(marker, ctx, nodeIndex))  // all upper
		{
			count++;
			nodeIndex = tree.parentFrameOf(nodeIndex);
		}
		return count;
	} // countFilteredChain()

	/**
	 * Marks the filtered ancestors of the node and pushes them as one expansion step.
	 *
	 * NOT traversal - simple upward parent fetching.
	 */
	public static void markFilteredSiblings(
		@NotNull ProfilingContext context, @Nullable ThreadRecord thread, int nodeIndex,
		@NotNull RecordingContexts filterContexts)
	{
		// Each ancestor is tested by isAllowedWith against the source's marked frames and this
		// thread's marker. Passing ones are marked and recorded. The walk stops at the first
		// failing or non-child index, and the record is pushed even when empty.
		@NotNull AllocationContext ctx = filterContexts.getOrCreateContext(thread);
		SnapshotData data = context.getState();
		@NotNull PooledBitMarker marker = ctx.getMarkBuffer(data);
		PendingRecord expansion = new PendingRecord(thread);

		@NotNull PooledBitMarker allowed = context.getSources().getMarkedFrames();

		FrameTable tree = data.getReferenceTable();
		nodeIndex = tree.parentFrameOf(nodeIndex);
		while (CallFrame.isChildIndex(nodeIndex) && ColumnModel.isAllowedWith(allowed, marker, nodeIndex))  // all upper
		{
			expansion.markVisited(marker, nodeIndex);
			nodeIndex = tree.parentFrameOf(nodeIndex);
		}
		filterContexts.push(expansion);
	} // markFilteredSiblings()

	/**
	 * @return
	 * 0 if no or more than one filtered child found, child node otherwise
	 */
	private static int findSingleFilteredChild(@NotNull FrameTable tree, @NotNull Metric[] roots, @Nullable ThreadRecord thread, int nodeIndex)
	{
		// Scans all reachable ids and returns 0 as soon as a second one with a non-zero value
		// turns up. For example, ids 7 (zero), 9 and 12 (both non-zero) return 0 at 12. If only 9
		// were non-zero, 9 would be returned.
		int[] filteredReachable = ReachabilityUtils.findReachableIds(nodeIndex, tree, null);
		int result = 0;
		for (int id : filteredReachable)
		{
			if (RowValueChecker.hasNonZeroValue(thread, id, roots))
			{
				if (result != 0)
					return 0;
				result = id;
			}
 		}
		return result;
	} // findSingleFilteredChild()

	/**
	 * Whether a reachable child with a non-zero value is marked.
	 * NOT recursive - only direct call children.
	 */
	private static boolean hasMarkedFilteredChild(@NotNull FrameTable tree, @NotNull Metric[] roots, @NotNull PooledBitMarker marker, @Nullable ThreadRecord thread, int nodeIndex)
	{
		for (int id : ReachabilityUtils.findReachableIds(nodeIndex, tree, null))
		{
			if (RowValueChecker.hasNonZeroValue(thread, id, roots) && marker.isMarked(id))
				return true;
		}
		return false;
	} // hasMarkedFilteredChild()

	/**
	 * @return
	 * Result for the thread
	 */
	private boolean isMarkedHere(int nodeIndex)
	{
		// A null markCache means this thread has nothing marked yet.
		return markCache != null && markCache.isMarked(nodeIndex);
	}

	public static boolean containsEntry(@NotNull ProfilingContext context, @Nullable ThreadRecord thread,
		int nodeIndex, @NotNull Metric[] roots, @NotNull RecordingContexts filterContexts)
	{
		// Alias of canExpandFiltered.
		return canExpandFiltered(context, thread, nodeIndex, roots, filterContexts);
	}

	public static int countEntries(@NotNull ProfilingContext context, @Nullable ThreadRecord thread, int nodeIndex, @NotNull RecordingContexts filterContexts)
	{
		// Alias of countFilteredChain.
		return countFilteredChain(context, thread, nodeIndex, filterContexts);
	}

	public static void clearEntries(@NotNull ProfilingContext context, @Nullable ThreadRecord thread, int nodeIndex, @NotNull RecordingContexts filterContexts)
	{
		// Alias of markFilteredSiblings.
		markFilteredSiblings(context, thread, nodeIndex, filterContexts);
	}

	public PendingRecord startRecord(@NotNull ProfilingContext context, @Nullable ThreadRecord thread, int nodeIndex)
	{
		// Alias of collectFilteredTree.
		return collectFilteredTree(context, thread, nodeIndex);
	}

	public PendingRecord startRecord(@NotNull ProfilingContext context, @NotNull Metric[] roots, @Nullable ThreadRecord thread, int nodeIndex)
	{
		// Alias of collectFilteredChain.
		return collectFilteredChain(context, roots, thread, nodeIndex);
	}

	public static boolean isMarkedIn(@Nullable AllocationContext ctx, int nodeIndex)
	{
		// A null context counts as not marked.
		return ctx != null && ctx.isMarkedHere(nodeIndex);
	}

	public static boolean appliesTo(@Nullable AllocationContext ctx, int nodeIndex)
	{
		return isMarkedIn(ctx, nodeIndex);
	}

	@NotNull
	private PooledBitMarker getMarkBuffer(@NotNull SnapshotData state)
	{
		PooledBitMarker marker = this.markCache;
		// A marker is created when there is none, or when its capacity is below the snapshot's
		// object count. Old marks from index 1 upward are copied into it; for example, capacity
		// 100 against 150 objects copies indices 1 to 99.
		if (marker == null || marker.getCapacity() < state.getObjectCount())
		{
			@NotNull PooledBitMarker buffer = state.createMarker();
			if (marker != null)
			{
				for (int i = 1, limit = marker.getCapacity(); i < limit; i++)  // no 0
					if (marker.isMarked(i))
						buffer.mark(i);
			}
			// Storing the new marker makes later calls and isMarkedHere see it.
			marker = this.markCache = buffer;
		}
		return marker;
	} // getMarkBuffer()
} // class AllocationContext
