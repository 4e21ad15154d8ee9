/*
 * Wraps a named Swing action so that the existing action runs first and the view then scrolls to
 * the group's lead selection. The two entry points differ only in which map is patched: the
 * group's own action map or its tree's. An action must already be registered under the name, and
 * calling twice wraps the wrapper, so scrolling then runs twice.
 */
package com.alvero.ae.tree;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.SwingUtils2;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;

final class ActionMapHelper {
	static void addRefreshAction(
		@NotNull ActionGroup<?> group,
		@NotNull String actionName
	) {
		wrapActionInMap(
			group,
			actionName,
			group.getActionMap()
		);
	}

	static void addRefreshActionFromTable(
		@NotNull ActionGroup<?> group,
		@NotNull String actionName
	) {
		wrapActionInMap(
			group,
			actionName,
			group.getTree().getActionMap()
		);
	}

	/**
	 * Replaces the named action with a wrapper that runs the original action
	 * and then calls {@link SwingUtils2#scrollToLeadSelection} for the group
	 */
	private static void wrapActionInMap(
		@NotNull ActionGroup<?> group,
		@NotNull String actionName,
		@NotNull ActionMap actionMap
	) {
		// The action is captured once here, so anything put under this name later replaces the
		// wrapper rather than the wrapped action.
		var original = Preconditions2.requireNonNull(actionMap.get(actionName));
		actionMap.put(actionName, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The original runs first so the scroll sees the selection it produced.
				original.actionPerformed(e);
				SwingUtils2.scrollToLeadSelection(group);
			}
		});
	}
}
