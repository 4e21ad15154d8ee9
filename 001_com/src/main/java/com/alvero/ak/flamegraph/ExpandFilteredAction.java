/*
 * Context-menu action that toggles expansion of filtered calls under the selected flame-graph
 * entry. beforeAction enables it only when an entry is selected and has filtered calls.
 * performAction collapses an expanded entry or expands it otherwise, then runs onChange so the
 * owner reloads the view. The entry is read from the supplier on every call, so the action follows
 * the current selection.
 */
package com.alvero.ak.flamegraph;

import com.alvero.ui.IconSet;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.alloc.AllocationEntry;
import com.alvero.ak.alloc.AllocationSession;
import com.alvero.ak.alloc.AllocationUtil;
import com.alvero.ui.context.ActionContext;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class ExpandFilteredAction extends MenuAction
{
	@NotNull
	private final AllocationSession model;
	@NotNull
	private final Supplier<AllocationEntry> nodeSupplier;
	@NotNull
	private final Runnable onChange;

	public ExpandFilteredAction(
		@NotNull IconSet context,
		@NotNull AllocationSession model,
		@NotNull Supplier<AllocationEntry> nodeSupplier,
		@NotNull Runnable onChange)
	{
		this.model = model;
		this.nodeSupplier = nodeSupplier;
		this.onChange = onChange;
		this.setText("Expand filtered calls");
		setIcon(context.expandIcon);
	}

	@Override
	public void performAction(@NotNull ActionContext context)
	{
		final AllocationEntry node = this.nodeSupplier.get();
		// The selection may be empty by the time the action runs; then nothing changes and
		// onChange is not run.
		if(node==null) return;
		if(AllocationUtil.isExpanded(this.model, node)) {
			AllocationUtil.collapse(true, this.model, node);
		}
		else AllocationUtil.expand(this.model, node);
		this.onChange.run();
	}

	@Override
	public void beforeAction(@NotNull ActionContext context) {
		final AllocationEntry node = this.nodeSupplier.get();
		this.setEnabled(node!=null && AllocationUtil.hasFilteredCalls(this.model, node));
	}
}
