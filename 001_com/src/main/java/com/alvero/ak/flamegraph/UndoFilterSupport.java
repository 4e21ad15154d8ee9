/*
 * Creates the undo action for filtered-call expansion. It registers an Undoable on the given
 * component that reverts the session's expansion history and then runs onChange to reload the
 * view. Undo is available only while the history can revert.
 */
package com.alvero.ak.flamegraph;

import com.alvero.actions.UndoAction;
import com.alvero.ak.alloc.AllocationSession;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public final class UndoFilterSupport
{
	@NotNull
	public static UndoAction createUndoAction(
		@NotNull JComponent disposalContext,
		@NotNull AllocationSession model,
		@NotNull Runnable onChange)
	{
		final UndoAction result = new UndoAction();
		result.setCaption("Undo \"Expand Filtered Calls\"");
		result.attachTo(disposalContext);
		UndoAction.registry.register(disposalContext, new UndoAction.Undoable() {
			@Override
			public boolean canUndo()
			{
				return model.getExpansionHistory().canRevert();
			}

			@Override
			public void undo()
			{
				model.getExpansionHistory().revert();
				onChange.run();
			}
		});
		return result;
	}

}
