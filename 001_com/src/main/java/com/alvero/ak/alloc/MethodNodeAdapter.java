/*
 * Adapts a DataView's selection for ViewBase, returning it as an AllocationEntry or a Method when
 * it is of that type, and null otherwise.
 */
package com.alvero.ak.alloc;

import com.alvero.ak.table.DataView;
import com.alvero.graph.Method;

import org.jetbrains.annotations.NotNull;

public class MethodNodeAdapter extends ViewBase<DataView<?>>
{
	public MethodNodeAdapter(@NotNull DataView<?> view) {
		super(view);
	}

	@Override
	protected final AllocationEntry getSelectedNode()
	{
		@NotNull Object node = view.getSelectedItem();
		if (node instanceof AllocationEntry)
			return (AllocationEntry) node;
		return null;
	}

	@Override
	protected final Method getSelectedItem()
	{
		@NotNull Object node = view.getSelectedItem();
		if (node instanceof Method)
			return ((Method) node);
		return null;
	}
}
