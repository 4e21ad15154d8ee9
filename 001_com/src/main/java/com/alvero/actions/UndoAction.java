/*
 * Runs undo on whatever Undoable is registered for the component in the action context. Components
 * register through the shared undoRegistry property. prepare enables the action only when one is
 * found and reports it can undo, and perform requires that lookup to succeed again.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.ui.ComponentProperty;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;

import javax.swing.JComponent;

public final class UndoAction extends AppAction {

  public interface Undoable {
    boolean canUndo();

    void undo();
  }

  @NotNull
  public static final ComponentProperty<Undoable> undoRegistry = new ComponentProperty<Undoable>();

  public UndoAction() {
    setName("Undo");
    setAcceleratorFromText("control Z");
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    // requireNonNull assumes perform runs only while prepare has left the action enabled.
    final UndoAction.Undoable undoable = Preconditions2.requireNonNull(findUndoable(context));
    undoable.undo();
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    final UndoAction.Undoable undoable = findUndoable(context);
    setEnabled(undoable != null && undoable.canUndo());
  }

  @Nullable2
  private static UndoAction.Undoable findUndoable(@NotNull final ActionContext context) {
    final JComponent c = context.getComponent();
    return undoRegistry.find(c);
  }
}
