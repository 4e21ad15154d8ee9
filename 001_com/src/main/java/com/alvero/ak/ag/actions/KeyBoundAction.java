/*
 * Swing action that adapts a Command to keyboard input. On each event it takes the current model
 * from the controller's tree, runs the command, and scrolls to the selection once the command's
 * future completes. bindKey registers it under a keystroke with no modifiers.
 */
package com.alvero.ak.ag.actions;

import com.alvero.tree.model.FilteredTreeModel;
import com.alvero.tree.model.TreeController;
import com.alvero.tree.model.TreeUtil;
import com.alvero.util2.EventDispatch;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

/**
 * Tree action that can be bound to the keystroke
 */
public final class KeyBoundAction<T> extends AbstractAction {

  @NotNull
  private final TreeController<T> context;

  @NotNull
  private final Command<T> command;

  public KeyBoundAction(final @NotNull TreeController<T> context, final @NotNull Command<T> command) {
    this.context = context;
    this.command = command;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final FilteredTreeModel<T> model = context.getTree().getState();

    // Skipping empty models protects commands such as SelectFirstAction, which read a row without
    // checking the row count.
    if (model.isEmpty()) {
      return;
    }

    // thenRun fires only on normal completion, so a failed command does not scroll; the scroll
    // itself is posted through EventDispatch.invokeLater.
    command.execute(model).thenRun(() -> EventDispatch.invokeLater(() -> TreeUtil.scrollToSelection(context)));
  }


  public void bindKey(final int keyCode, final @NotNull InputMap inputMap, final @NotNull ActionMap actionMap) {
    // Modifier mask 0 binds the plain key, and the action object itself serves as the ActionMap
    // key that links the two maps.
    inputMap.put(KeyStroke.getKeyStroke(keyCode, 0), this);
    actionMap.put(this, this);
  }

}
