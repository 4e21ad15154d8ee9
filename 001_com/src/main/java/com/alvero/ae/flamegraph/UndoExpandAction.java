/*
 * Factory for the undo menu entry. It registers an Undoable for the component, backed by the
 * model's undo stack, and runs the callback after each undo so the view reloads.
 */
package com.alvero.ae.flamegraph;

import com.alvero.actions.UndoAction;
import com.alvero.annotations.NotNull;
import com.alvero.ae.methodlist.CallContext;

import javax.swing.JComponent;

public final class UndoExpandAction
{
    @NotNull
    public static UndoAction createUndoAction(
        @NotNull JComponent component,
        @NotNull CallContext model,
        @NotNull Runnable onUndo)
    {
        UndoAction result = new UndoAction();
        result.setName("Undo \"Expand Filtered Calls\"");
        result.registerAcceleratorAncestor(component);
        UndoAction.undoRegistry.register(component, new UndoAction.Undoable()
        {
            @Override
            public boolean canUndo()
            {
                // The entry is undoable exactly when the model's own stack reports it can be.
                return model.getUndoStack().canUndo();
            }

            @Override
            public void undo()
            {
                model.getUndoStack().undo();
                // The callback runs after the stack pops, so the reload sees the restored state.
                onUndo.run();
            }
        });

        return result;
    }
}
