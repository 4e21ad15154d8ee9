/*
 * Builds a tree whose roots are the methods that state.getEventStart reports for each kept event's
 * stack, with the callers found by walking up the frame table nested below them, and every node
 * holding per-column sums of the events that pass through it. setSelection triggers rebuildTree,
 * which fills nodeMap with the roots and links callers beneath them. loadRoots and loadChildren
 * then wrap those SourcePoint nodes in CallEntry objects. Subclasses supply computeValue, which
 * both decides which events are kept and gives the amounts added. markDescendants replays the same
 * caller walk over the kept events to mark those that reach a given node.
 */
package com.alvero.ae.methodlist;

import app.hash.FrameStack;
import com.alvero.util.collections.RowMap;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.ByteCodec;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.FrameTable;
import com.alvero.snapshot.HeapPaths;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.Metric;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.marker.BitIterator;
import com.alvero.marker.Markers;
import com.alvero.marker.PooledMarker;
import com.alvero.ui.ApproximationRenderer;
import com.alvero.ui.CostCategory;
import com.alvero.ui.GraphUtils;
import com.alvero.ui.TracingMode;
import com.alvero.ae.tree.TreeColumn;

import java.util.ArrayList;
import java.util.Arrays;

abstract class ReverseCallTree extends CallTree {
	@NotNull
	private final ServiceComponent profile;
	@NotNull
	private final Database dataSource;

	private PooledMarker selection;
	private final Metric[] columns;
	/**
	 * Holds only root nodes, keyed by the packed method index and stack index; caller nodes hang
	 * below them in children lists.
	 */
	private RowMap<SourcePoint> nodeMap;
	/**
	 * Per-column sums of all root weights, refilled by getAllNodes and read by ValueColumn for its
	 * total.
	 */
	private final long[] totals;
	/**
	 * Copy of the kept events after pruneNested, retained after rebuildTree returns so
	 * markDescendants can iterate it.
	 */
	private PooledMarker markedNodes;

	public ReverseCallTree(@NotNull ServiceComponent profile, @NotNull Database dataSource, PooledMarker selection, @NotNull Metric[] columns, boolean showTotal, @NotNull CostCategory costCategory) {
		// A NonZeroNodeFilter over the columns is installed only when showTotal is set.
		super(showTotal ? new NonZeroNodeFilter(columns) : null);
		Preconditions2.checkNoNullElements(columns);

		this.profile = profile;
		this.dataSource = dataSource;
		totals = new long[columns.length];
		this.columns = columns;
		TracingMode tracingMode = TracingMode.fromType(costCategory);
		TreeColumn<CallEntry> pathColumn = new TreeColumn<CallEntry>("Reverse Call Tree", new NodeComparator(dataSource), new CallTreeRenderer(profile, dataSource, CallTreeRenderer.RenderMode.BACK_CALL, tracingMode));
		addColumn(pathColumn);

		// The path column sits at index 0, so metric i is column i + 1; with three metrics where
		// only 0 and 1 are enabled, defaultOrder ends at 1 and the sort uses column 2, and with
		// none enabled it falls back to column 1.
		int defaultOrder = 0;
		for (int i = 0; i < columns.length; ++i) {
			Metric metric = columns[i];
			addColumn(TreeColumn.descending(metric.getName()).setHeader(metric.getHeader()).setLayout(new ValueColumn(metric, i, tracingMode)).setComparator(new ValueComparator(i)).setActive(metric.getEnabled()));
			if (metric.getEnabled()) {
				defaultOrder = i;
			}
		}

		defaultOrder++;
		setSortOrder(getSortOrder().byColumn(defaultOrder));
		// Called last, because setSelection rebuilds the tree and needs columns, dataSource and
		// profile already assigned.
		setSelection(selection);
	}

	private boolean isFiltering() {
		return profile.getFilterManager().getEnvironment().filterEnabled;
	}

	void setSelection(@NotNull PooledMarker selection) {
		// An empty selection is rejected before the previous tree is replaced.
		selection.assertNotEmpty();
		this.selection = selection;
		rebuildTree();
	}

	private void rebuildTree() {
		nodeMap = new RowMap<SourcePoint>();
		ProfilingSession state = dataSource.getState();
		FrameTable frameTable = state.getStackTable();
		// This local array shadows the field and holds one event's values per column, overwritten
		// for each event.
		long[] totals = new long[columns.length];
		long hash = 0;
		// The marker is closed when the block ends, which is why markedNodes keeps a copy.
		try (PooledMarker marker = state.getAgentOptions()) {
			// keep only the selected events that contribute to at least one column
			for (BitIterator iter = selection.iterator(); iter.advance(); ) {
				int event = iter.current();
				for (Metric column : columns) {
					if (computeValue(column, event) != 0) {
						marker.mark(event);
						break;
					}
				}
			}

			// Releases the copy from the previous build; on the first build it is still null.
			Markers.closeIfNotNull(markedNodes);
			markedNodes = marker.copy();
			HeapPaths.pruneNested(frameTable, markedNodes);
			// Iterates the unpruned marker; markedNodes then tells whether an event survived
			// pruneNested.
			for (BitIterator iter = marker.iterator(); iter.advance(); ) {
				int event = iter.current();
				FrameStack stack = frameTable.buildStack(event);
				int methodEvent = state.getEventStart(frameTable.findStack(event));
				MethodInfo method = state.requireMethod(methodEvent);
				int stackIndex = stack.stackIndexOf(methodEvent);
				hash = ByteCodec.pack(method.getIndex(), stackIndex);
				SourcePoint entry = nodeMap.get(hash);
				if (entry == null) {
					entry = new SourcePoint(method, stackIndex, new long[columns.length], null, nodeMap.size());
					nodeMap.put(hash, entry);
				} else {
					// An event removed by pruneNested only sets visited on an existing root and
					// adds nothing; if it is the first event for its key, it still creates the
					// root and is counted.
					if (!markedNodes.get(event)) {
						entry.visited = true;
						continue;
					}
				}

				SourcePoint current = entry;
				for (int i = 0; i < columns.length; ++i) {
					totals[i] = computeValue(columns[i], event);
				}

				for (int i = 0; i < columns.length; ++i) {
					current.weights[i] += totals[i];
				}

				// With filtering on, findHead receives the filtered marker; otherwise it receives
				// null.
				PooledMarker filteredMarker = isFiltering() ? state.getColumnCache().getFilteredMarker() : null;

				// walk up the callers, adding the event's values to each reverse call node
				for (int head = GraphUtils.findHead(methodEvent, filteredMarker, frameTable); head != 0; head = GraphUtils.findHead(head, filteredMarker, frameTable)) {
					ArrayList<SourcePoint> children = current.getOrCreateChildren();
					int stackIndexReverseCall = stack.stackIndexOf(head);
					MethodInfo parentMethod = state.findEvent(head);
					SourcePoint reverseCallNode = null;
					for (SourcePoint child : children) {
						// Callers match by MethodInfo identity and stack index, so one method
						// reached at two stack positions yields two sibling nodes.
						if (child.method == parentMethod && child.line == stackIndexReverseCall) {
							reverseCallNode = child;
							break;
						}
					}

					if (reverseCallNode == null) {
						// A new caller node records the root entry and its index, and its next
						// link points back to the node below it, which pathOf follows.
						reverseCallNode = new SourcePoint(state.requireMethod(head), stackIndexReverseCall, new long[columns.length], entry, entry.index);
						children.add(reverseCallNode);
						reverseCallNode.next = current;
					}

					for (int i = 0; i < columns.length; ++i) {
						reverseCallNode.weights[i] += totals[i];
					}

					// Each caller found next becomes a child of this node, so the tree deepens one
					// level per step.
					current = reverseCallNode;
				}
			}

		}
	}

	private final class ValueColumn extends ApproximationRenderer {
		@NotNull
		private final Metric column;
		private final int columnIndex;

		final ReverseCallTree owner;

		public ValueColumn(@NotNull Metric column, int columnIndex, @NotNull TracingMode tracingMode) {
			super(column, tracingMode);
			owner = ReverseCallTree.this;
			// Ties the renderer to its position in columns, since values and totals are read by
			// columnIndex.
			Preconditions2.requireTrue(owner.columns[columnIndex] == column);
			this.column = column;
			this.columnIndex = columnIndex;
		}

		@Override
		protected void applyEntry(@NotNull CallEntry entry) {
			// Only roots, and nodes whose parent has more than one child, get a ratio and a text
			// prefixed with ≥; other entries get nothing from this method.
			if (((SourcePoint) entry.data).isRoot() || hasMultipleCallers(entry)) {
				long max = column.getScale();
				setRatio(entry.values[columnIndex], max);
				appendText(entry, owner.dataSource.getState(), "\u2265 ");
				if (column.isAvailable()) {
					// The summed root weight is divided by the metric's scale, the same scale used
					// as the ratio's maximum; the long division drops any fraction.
					setTotal(owner.totals[columnIndex] / max);
				}

			}
		}

		private boolean hasMultipleCallers(@NotNull CallEntry entry) {
			// Any exception from the parent or child lookup counts as a single caller.
			try {
				return owner.getChildNodes(owner.getParentNode(entry)).length > 1;
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * Value of one event for one metric; an event with zero for every metric is dropped in
	 * rebuildTree.
	 */
	protected abstract long computeValue(Metric metric, int event);

	/**
	 * Marks into the given marker each kept event whose caller walk, retraced as in rebuildTree
	 * but without creating nodes, reaches the given node.
	 */
	void markDescendants(@NotNull SourcePoint node, @NotNull PooledMarker marker) {
		ProfilingSession state = dataSource.getState();
		FrameTable frameTable = state.getStackTable();
		long hash = 0;
		PooledMarker filteredMarker = isFiltering() ? state.getColumnCache().getFilteredMarker() : null;
		for (BitIterator iter = markedNodes.iterator(); iter.advance(); ) {
			int event = iter.current();
			FrameStack stack = frameTable.buildStack(event);
			int methodEvent = state.getEventStart(frameTable.findStack(event));
			MethodInfo method = state.requireMethod(methodEvent);
			int stackIndex = stack.stackIndexOf(methodEvent);
			hash = ByteCodec.pack(method.getIndex(), stackIndex);
			SourcePoint entry = nodeMap.get(hash);
			// Only events whose root is the node's caller can lead to it.
			if (entry != node.getCaller()) {
				continue;
			}

			if (entry == node) {
				marker.mark(event);
			} else {
				SourcePoint current = entry;
				for (int head = GraphUtils.findHead(methodEvent, filteredMarker, frameTable); head != 0; head = GraphUtils.findHead(head, filteredMarker, frameTable)) {
					ArrayList<SourcePoint> children = current.getOrCreateChildren();
					int stackIndexReverseCall = stack.stackIndexOf(head);
					MethodInfo parentMethod = state.findEvent(head);
					SourcePoint reverseCallNode = null;
					for (SourcePoint child : children) {
						if (child.method == parentMethod && child.line == stackIndexReverseCall) {
							reverseCallNode = child;
							break;
						}
					}

					// No matching child means this event's path leaves the built tree, so the walk
					// stops without marking.
					if (reverseCallNode == null) {
						break;
					}

					if (reverseCallNode == node) {
						marker.mark(event);
						break;
					}

					current = reverseCallNode;
				}
			}
		}
	}

	@NotNull
	protected CallEntry[] getAllNodes() {
		CallEntry[] nodes = new CallEntry[nodeMap.size()];
		// Totals are reset and summed over the roots here, so they reflect the last loadRoots
		// call.
		Arrays.fill(totals, 0L);
		int i = 0;
		Object[] values = nodeMap.values().toArray();
		int n = 0;
		for (int length = values.length; n < length; ++n) {
			SourcePoint node = (SourcePoint) values[n];
			nodes[i++] = new CallEntry(node);

			for (int j = 0; j < totals.length; ++j) {
				totals[j] += node.weights[j];
			}
		}

		return nodes;
	}

	@NotNull
	protected CallEntry[] getChildren(@NotNull CallEntry parent) {
		ArrayList<SourcePoint> children = ((SourcePoint) parent.data).peekChildren();
		CallEntry[] nodes;
		if (children != null && !children.isEmpty()) {
			nodes = new CallEntry[children.size()];

			for (int i = 0; i < nodes.length; ++i) {
				nodes[i] = new CallEntry(children.get(i));
			}

			return nodes;
		} else {
			// Leaves share the constant empty array instead of a new one.
			nodes = CallEntry.EMPTY4;
			return nodes;
		}
	}

	@NotNull
	public Object pathOf(@NotNull CallEntry node) {
		Object userObject = node.data;
		Object path;
		if (userObject instanceof SourcePoint) {
			ArrayList list = new ArrayList();

			// Follows next links from the node upward, collecting each method along the way.
			for (SourcePoint opt = (SourcePoint) userObject; opt != null; opt = opt.next) {
				list.add(opt.method);
			}

			path = list;
		} else {
			path = super.toPath(node);
		}

		return path;
	}

	@Override
	@NotNull
	public Object toPath(@NotNull Object node) {
		return pathOf((CallEntry) node);
	}

	@Override
	@NotNull
	protected Object[] loadChildren(@NotNull Object node) {
		return getChildren((CallEntry) node);
	}

	@Override
	@NotNull
	protected Object[] loadRoots() {
		return getAllNodes();
	}
}
