/*
 * Builds the expand entries of a tree popup menu and performs the expansion itself. Each
 * ExpandNodeAction instance has a fixed depth. prepare enables it only when the context component
 * is a tree ActionGroup whose selected node is not a leaf, and perform then expands that selection
 * by the depth. The static factories choose actions by ExpandMode and put them, with a trailing
 * separator, ahead of the actions already in a given group.
 */
package com.alvero.actions;

import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.support.UnexpectedValueException;

/**
 * Expands the selected tree node a fixed number of levels; the action is enabled only for a
 * non-leaf selection in a tree table.
 */
public final class ExpandNodeAction extends AppAction {
	/**
	 * Depth passed to expand; Integer.MAX_VALUE stands for expanding fully.
	 */
	private final int levels;

	private ExpandNodeAction(@NotNull final String name, final int levels) {
		setName(name);
		this.levels = levels;
	}

	@Override
	public void perform(@NotNull final ActionContext context) {
		// The unchecked cast relies on prepare having disabled the action for any other kind of
		// component.
		com.alvero.ae.tree.ActionGroup tree = (com.alvero.ae.tree.ActionGroup) context.getComponent();
		tree.expand(tree.getSelection(), levels);
	}

	public enum ExpandMode {
		NO_EXPAND_FOR_A_LIST,
		EXPAND_SELECTED,
		EXPAND_SELECTED_5_LEVELS_ONLY,
		EXPAND_COLLAPSE_ALL,
		;
	}

	@NotNull
	public static ActionGroup create(@NotNull ExpandMode mode) { return createActions(mode); }

	@NotNull
	public static ActionGroup perform(@NotNull ExpandMode mode) { return createActions(mode); }

	@NotNull
	public static ActionGroup createActions(@NotNull ExpandMode mode) {
		// A list has no expand actions, so a group for NO_EXPAND_FOR_A_LIST is rejected here,
		// although appendActions accepts that mode.
		Preconditions2.requireFalse(mode == ExpandMode.NO_EXPAND_FOR_A_LIST);
		return appendActions(new ActionGroup(), mode);
	}

	/**
	 * Returns a new group holding the actions for the mode, followed by the actions of the given group
	 */
	@NotNull
	public static ActionGroup appendActions(@NotNull ActionGroup group, @NotNull ExpandMode mode) {
		// The input group is not modified; e.g. EXPAND_SELECTED with a group holding [A] yields [5
		// Levels, Fully, separator, A].
		final ActionGroup result = new ActionGroup();
		switch (mode) {
			case NO_EXPAND_FOR_A_LIST:
				break;
			case EXPAND_SELECTED:
				result.add(new ExpandNodeAction("Expand Node 5 Levels", 5));
				result.add(new ExpandNodeAction("Expand Node Fully", Integer.MAX_VALUE));
				result.addSeparator();
				break;
			case EXPAND_SELECTED_5_LEVELS_ONLY:
				result.add(new ExpandNodeAction("Expand Node 5 Levels", 5));
				result.addSeparator();
				break;
			case EXPAND_COLLAPSE_ALL:
				result.add(new ComponentAction("Expand All"));
				result.add(new CollapseAllAction("Collapse All"));
				result.addSeparator();
				break;
			default:
				throw new UnexpectedValueException(mode);
		}
		for (AppAction action : group.getActions()) {
			result.add(action);
		}
		return result;
	}

	@Override
	public void prepare(@NotNull final ActionContext context) {
		if (!(context.getComponent() instanceof com.alvero.ae.tree.ActionGroup)) {
			setEnabled(false);
			return;
		}
		com.alvero.ae.tree.ActionGroup sl = (com.alvero.ae.tree.ActionGroup) context.getComponent();
		Object n = sl.getSelectedNode();
		// No selection (null) also disables the action.
		setEnabled(n != null && !sl.getTreeModel().isLeaf(n));
	}
}
