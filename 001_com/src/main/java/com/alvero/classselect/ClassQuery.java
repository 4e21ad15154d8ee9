/*
 * Carries the inputs for one class table: the tree nodes shown as rows, the class set and
 * selection they came from, size bounds, and a map from object references to nodes. Each setter
 * returns the same instance so a factory can chain calls. BaseQuery reads the rows through
 * getItems and each cell value through getValue, which unwraps the TreeNode's value.
 */
package com.alvero.classselect;

import com.alvero.util2.Checks;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.model.ObjectRef;
import com.alvero.snapshot.ClassSet;
import com.alvero.ui.Selection;
import com.alvero.ui.table.BaseQuery;
import com.alvero.ui.tree.TreeNode;

import java.util.Collection;
import java.util.HashMap;

public class ClassQuery extends BaseQuery {

	/**
	 * Starts as the shared empty array, so getItems has rows to return even before setTypes is
	 * called.
	 */
	@NotNull
	private TreeNode[] types = TreeNode.EMPTY_ARRAY;
	private @Nullable ClassSet classSet;
	private @Nullable Selection selection;
	/**
	 * Both bounds default to zero, and the setters store them without checking them against each
	 * other.
	 */
	private long minSize;
	private long maxSize;

	/**
	 * Stays null until setNodeMap is called, and getNodeMap passes it through Checks.notNull, so
	 * reading it first is a contract failure.
	 */
	private @Nullable HashMap<ObjectRef, TreeNode> nodeMap;

	public ClassQuery() {
		super(TreeNode.EMPTY_ARRAY, null);
	}

	@Nullable
	public ClassSet getClassSet() {
		return classSet;
	}

	@NotNull
	public ClassQuery setClassSet(@Nullable ClassSet classSet) {
		this.classSet = classSet;
		return this;
	}

	@NotNull
	public ClassQuery setTypesFrom(@NotNull Collection<? extends TreeNode> types) {
		return setTypes(TreeNode.toArray(types));
	}

	@NotNull
	public ClassQuery setTypes(@NotNull TreeNode[] types) {
		this.types = types;
		return this;
	}

	@NotNull
	protected TreeNode[] getTypes() {
		return Checks.notNull(types);
	}

	public long getMinSize() {
		return minSize;
	}

	@NotNull
	public ClassQuery setMinSize(long minSize) {
		this.minSize = minSize;
		return this;
	}

	public long getMaxSize() {
		return maxSize;
	}

	@NotNull
	public ClassQuery setMaxSize(long maxSize) {
		this.maxSize = maxSize;
		return this;
	}

	@NotNull
	public HashMap<ObjectRef, TreeNode> getNodeMap() {
		return Checks.notNull(nodeMap);
	}

	@NotNull
	public ClassQuery setNodeMap(@Nullable HashMap<ObjectRef, TreeNode> nodeMap) {
		this.nodeMap = nodeMap;
		return this;
	}

	public @Nullable Selection getSelection() {
		return selection;
	}

	@NotNull
	public Selection getSelectionNotNull() {
		return Checks.notNull(selection);
	}

	@NotNull
	public ClassQuery setSelection(@Nullable Selection selection) {
		this.selection = selection;
		return this;
	}

	@NotNull
	public Object getNodeValue(@NotNull TreeNode node) {
		return node.value;
	}

	@Override
	@NotNull
	public Object getValue(@NotNull Object node) {
		// The cast relies on getItems returning the types array, so every row handed back by the
		// table is a TreeNode.
		return getNodeValue((TreeNode)node);
	}

	@Override
	@NotNull
	protected Object[] getItems() {
		return getTypes();
	}

}
