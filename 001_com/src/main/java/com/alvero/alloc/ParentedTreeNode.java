/*
 * A reference edge with a settable parent edge. getParent returns null until setParent is called,
 * and subclasses cannot override either method.
 */
package com.alvero.alloc;

import org.jetbrains.annotations.Nullable;

public class ParentedTreeNode extends RefEdge {
	@Nullable
	private RefEdge parent;

	public ParentedTreeNode(int sourceNode, int fieldIndex) {
		super(sourceNode, fieldIndex);
	}

	@Override
	@Nullable
	public final RefEdge getParent() {
		return this.parent;
	}

	public final void setParent(@Nullable RefEdge r) {
		this.parent = r;
	}
}
