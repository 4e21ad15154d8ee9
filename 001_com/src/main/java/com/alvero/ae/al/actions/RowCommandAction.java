/*
 * Adapts a row command to a Swing action. On each event it runs the command against the grid's
 * model, and when the command's future completes it scrolls the table to the selected row. bindKey
 * attaches the action to a key with no modifiers.
 */
package com.alvero.ae.al.actions;

import com.alvero.annotations.NotNull;
import com.alvero.support.EventDispatch;
import com.alvero.grid.ScrollFlags;
import com.alvero.grid.ScrollLayer;
import com.alvero.grid.AsyncTreeTable;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

public final class RowCommandAction<T> extends AbstractAction {
    @NotNull
    private final RowCommand<T> command;
    @NotNull
    private final ScrollLayer<T> table;

    public RowCommandAction(@NotNull ScrollLayer<T> table, @NotNull RowCommand<T> command) {
        this.table = table;
        this.command = command;
    }

    @Override
    public void actionPerformed(ActionEvent ignore) {
        AsyncTreeTable<T> model = table.getGrid().getModel();
        // Commands such as SelectFirstRow call rowAt(0) without checking the row count, so an
        // empty model returns here before any command runs.
        if (model.isEmpty()) {
            return;
        }
        // once the command is done, bring the selected row into view
        command.execute(model).thenRun(() -> {
            // The future can complete off the Swing event thread, so the scroll goes through
            // runOnEdtOrNow.
            EventDispatch.runOnEdtOrNow(() -> ScrollFlags.scrollToSelection(table));
        });
    }

    public void bindKey(int key, @NotNull InputMap inputMap, @NotNull ActionMap actionMap) {
        // The action object itself is the key into the action map, and the modifier mask is 0.
        inputMap.put(KeyStroke.getKeyStroke(key, 0), this);
        actionMap.put(this, this);
    }
}
