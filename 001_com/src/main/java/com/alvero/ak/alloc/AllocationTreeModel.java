/*
 * Builds a two-level allocation tree for one profiling snapshot and defines how its three columns
 * show it. The top level has one node per allocated class, and under each is one leaf per
 * allocation site, a method plus a source line. buildAllocationNodes walks the snapshot's
 * allocation counts and splits each packed allocation point into a class-name string index and a
 * code point index. It resolves the method and mapped line for each site and groups the sites by
 * ClassRef, summing their counts. The sessionDuration and totalObjects fields are refilled on
 * every build, and the average and count column renderers read them.
 */
package com.alvero.ak.alloc;

import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.Dimens;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.IconSet;
import com.alvero.ui.Style;
import com.alvero.util2.MathUtils;
import com.alvero.support.StringUtils;
import com.alvero.graph.AllocPointTable;
import com.alvero.graph.CodePointTable;
import com.alvero.graph.Database;
import com.alvero.graph.LongPacker;
import com.alvero.graph.Method;
import com.alvero.graph.SnapshotData;
import com.alvero.reference.ClassRef;
import com.alvero.reference.ClassResolver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class AllocationTreeModel extends ObservedTree {
	@NotNull
	private final Database session;
	@NotNull
	private final IconSet settings;
	/**
	 * Session duration in seconds.
	 */
	long sessionDuration;
	/**
	 * Sum of the counts of every site kept in the last build, used as the bar base for the count
	 * column.
	 */
	private long totalObjects;

	public AllocationTreeModel(@NotNull Database session, @NotNull IconSet settings) {
		super(AllocationNode.EMPTY);

		this.session = session;
		this.settings = settings;

		Column<AllocationNode, Object> method = new Column<>("Allocation", // NON-NLS
				Comparator.comparing(AllocationNode::name),
				new MethodCellRenderer(),
				"Classes of created objects and methods where the objects were created");
		method.preferredWidth = 1;
		method.setSortOrder(SortOrder.ASC);
		register(method);

		// Both numeric columns sort on the raw count, which works because the average is that
		// count divided by one duration shared by every row.
		Comparator<AllocationNode> valueComparator = (left, right) -> MathUtils.compareLongs(left.valueIn(session), right.valueIn(session));
		register(new Column<>("Object/s (avg.)", valueComparator, new AverageColumnValues(),
				"Average number of objects created per second during this allocation profiling session\n"
						+ "(i.e. the number of objects divided by the session duration)"));
		Column<AllocationNode, Object> count = new Column<>("Objects Created", valueComparator, new CountColumnValues(),
				"Number of objects created");
		registerPrimary(count);
	}

	@NotNull
	@Override
	protected Object[] getDefaultChildren(@NotNull Object parent) {
		return childNodes((AllocationNode) parent);
	}

	@NotNull
	@Override
	protected Object[] getRootElements() {
		return buildAllocationNodes();
	}

	private final class CountColumnValues extends FormattedValue {
		public CountColumnValues() {
			super(false);
		}

		protected void fillValues(@NotNull AllocationNode value) {
			setValue(value.valueIn(session));
			// Bars are scaled against all objects, so a node with 250 of 1000 objects gets a
			// quarter-length bar.
			setBarBase(totalObjects);
		}

		@Override
		protected void fillValues(@NotNull Object value) {
			fillValues((AllocationNode) value);
		}
	}

	private final class AverageColumnValues extends FormattedValue {
		public AverageColumnValues() {
			super(false);
		}

		protected void fillValues(@NotNull AllocationNode value) {
			// The value is count over duration, e.g. 600 objects in a 120-second session gives 5
			// per second.
			setFraction(value.valueIn(session), sessionDuration);
		}

		@Override
		protected void fillValues(@NotNull Object value) {
			fillValues((AllocationNode) value);
		}
	}

	private final class MethodCellRenderer extends ColumnHtmlRenderer<AllocationNode> {
		@Override
		protected void applyConfig(@NotNull CellState<? extends AllocationNode> state) {
			AllocationNode node = state.value;
			// Class nodes show the class icon and internal name, and any other node is cast to
			// ObjectAllocationNode, so a new AllocationNode kind would fail with
			// ClassCastException here.
			if (node instanceof ClassAllocationNode) {
				append(settings.classLabel);
				append(Dimens.SPACING_XS);
				appendText(((ClassAllocationNode) node).classInfo.getInternalName());
			} else {
				ObjectAllocationNode objectNode = (ObjectAllocationNode) node;
				Method method = objectNode.method;
				append(settings.callDiagEmptyAnimatedIcon);
				append(Dimens.SPACING_XS);
				MethodCallRenderer.appendMethodName(this, method, true);
				// After the method name comes its source location for the recorded line, spaced
				// and in muted text.
				method.appendLocation(this, objectNode.line, Style.MUTED_TEXT, Dimens.SPACING_XS, null);
			}
		}
	}

	@NotNull
	protected AllocationNode[] childNodes(@NotNull AllocationNode node) {
    AllocationNode[] array;
		// Only class nodes have children; site nodes are always leaves and get the shared empty
		// array.
		if (node instanceof ClassAllocationNode) {
			ClassAllocationNode classNode = (ClassAllocationNode) node;
			array = classNode.children.toArray(AllocationNode.EMPTY);
		} else {
			array = AllocationNode.EMPTY;
		}

		return array;
	}

	@NotNull
	protected AllocationNode[] buildAllocationNodes() {
		SnapshotData snapshot = session.getState().getState();
		// The duration is kept at one second or more so the average column never divides by zero;
		// a 0-second snapshot reports counts per 1 second.
		sessionDuration = Math.max(1, snapshot.getAllocationDurationSec());
		// Reset before summing so that a rebuild on refresh does not add onto the previous totals.
		totalObjects = 0;

		ArrayList<ObjectAllocationNode> objectNodes = new ArrayList<>();
		ClassResolver classResolver = snapshot.getProgressListener();
		AllocPointTable gcTable = snapshot.getGcTable();
		CodePointTable codePointTable = snapshot.getCodePointTable();

		snapshot.getAllocationCounts().forEach((allocIndex, objectCount) -> {
			// Each packed value holds a string index for the class name in its high int and a code
			// point index in its low int.
			long allocationDetail = gcTable.get(allocIndex);
			if (allocationDetail == 0) {
				// Skip entries without a recorded allocation point.
				return;
			}
			// When no name is found for the string index, the class is named "unknown", so such
			// sites are grouped under one node.
			ClassRef classInfo = ClassRef.of(classResolver, StringUtils.orDefault(snapshot.getString(LongPacker.highInt(allocationDetail)), "unknown"));
			int codePointIndex = LongPacker.lowInt(allocationDetail);
			Method method = codePointTable.getMethod(codePointIndex);
			// The raw line from the code point table is passed through the resolver's mapping,
			// keyed by the internal name of the method's class.
			int line = classResolver.mapLineNumber(method.getClassName().getInternalName(), codePointTable.resolveLineNumber(codePointIndex));

			objectNodes.add(new ObjectAllocationNode(allocIndex, classInfo, method, line));
			// Only entries that passed the zero check are summed, so the total matches the rows
			// shown.
			totalObjects += objectCount;
		});

		// Sites whose ClassRef values are equal share one class node.
		Map<ClassRef, ClassAllocationNode> classNodes = new HashMap<>();
		for (ObjectAllocationNode objectNode : objectNodes) {
			ClassRef classInfo = objectNode.classInfo;
			ClassAllocationNode classNode = classNodes.get(classInfo);
			if (classNode == null) {
				classNode = new ClassAllocationNode(classInfo);
				classNodes.put(classInfo, classNode);
			}
			classNode.children.add(objectNode);
			// The class total is the sum of its sites, e.g. sites with 30 and 70 objects give 100.
			classNode.totalSize += objectNode.valueIn(session);
		}

		// HashMap gives no particular order, so the order shown comes from the sorted columns.
		return classNodes.values().toArray(AllocationNode.EMPTY);
	}

	public interface AllocationNode {
		AllocationNode[] EMPTY = new AllocationNode[0];

		long valueIn(@NotNull Database session);

		@NotNull
		String name();

		@Nullable
		ClassRef getClassInfo();

		@Nullable
		Method getMethod();

		int getLine();
	}

	/**
	 * A class node's value is the total fixed at build time, and two class nodes are equal when
	 * their ClassRef is equal.
	 */
	static class ClassAllocationNode implements AllocationNode {
		@NotNull
		final ClassRef classInfo;
		@NotNull
		final ArrayList<ObjectAllocationNode> children = new ArrayList<>();
		long totalSize;

		public ClassAllocationNode(@NotNull ClassRef classInfo) {
			this.classInfo = classInfo;
		}

		@Override
		public long valueIn(@NotNull Database session) {
			return totalSize;
		}

		@Override
		@NotNull
		public String name() {
			return classInfo.getInternalName();
		}

		@Override
		@NotNull
		public ClassRef getClassInfo() {
			return classInfo;
		}

		@Override
		public Method getMethod() {
			return null;
		}

		@Override
		public int getLine() {
			return 0;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			return classInfo.equals(((ClassAllocationNode) o).classInfo);
		}

		@Override
		public int hashCode() {
			return classInfo.hashCode();
		}
	}

	/**
	 * A site node is identified only by its allocation index, which drives both equality and its
	 * hash.
	 */
	static class ObjectAllocationNode implements AllocationNode {
		@NotNull
		public final ClassRef classInfo;
		@NotNull
		public final Method method;
		public final int line;
		/**
		 * Index into {@link SnapshotData#getAllocationCounts()}.
		 */
		public final int allocationId;

		public ObjectAllocationNode(int allocationId, @NotNull ClassRef classInfo, @NotNull Method method, int line) {
			this.allocationId = allocationId;
			this.classInfo = classInfo;
			this.method = method;
			this.line = line;
		}

		@Override
		public long valueIn(@NotNull Database session) {
			// The count is looked up in the current session state on every call rather than stored
			// in the node.
			return session.getState().getAllocationCounts().get(allocationId);
		}

		@Override
		@NotNull
		public String name() {
			// Gives class, method name and display signature, which is the text the name column
			// sorts on.
			return method.getClassName() + "." + method.getName() + method.getSignature().toDisplayString();
		}

		@Override
		@NotNull
		public ClassRef getClassInfo() {
			return classInfo;
		}

		@Override
		@NotNull
		public Method getMethod() {
			return method;
		}

		@Override
		public int getLine() {
			return line;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			ObjectAllocationNode that = (ObjectAllocationNode) o;

			return allocationId == that.allocationId;
		}

		@Override
		public int hashCode() {
			return allocationId;
		}
	}
}
