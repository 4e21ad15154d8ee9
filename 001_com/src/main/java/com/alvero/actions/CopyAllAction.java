package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.treetable.TextTableWriter;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.StringWriter;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Copies the whole content of whichever component the action context supplies: the rows of a tree
 * table, else the component's own select-all action runs first, then Swing's standard copy action,
 * as in CopyAction.
 */
public final class CopyAllAction extends AppAction {

    /**
     * The name and description are fixed when the action is created; prepare only changes whether
     * it is enabled.
     */
    public CopyAllAction() {
        setName("Copy All");
        setDescription("Copy all text");
    }

    @Override
    public void perform(final @NotNull ActionContext context) {
        final JComponent component = context.getComponent();
        if (component instanceof final ActionGroup<?> tree) {
            // A tree table selects one row at a time (TreeRowSelectionModel), so its rows go to the
            // clipboard as the text export writes them.
            final StringWriter rows = new StringWriter();
            final TextTableWriter<?> writer = new TextTableWriter<>(tree);
            writer.omitFrame = true;
            writer.writeTo(rows);
            // The clipboard owner is null, so nothing is told when the clipboard contents are
            // later replaced.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(rows.toString()), null);
            return;
        }
        // Text components select all directly. Other components use the "selectAll" entry of their
        // action map. If that entry is absent, the copy below works on whatever is already
        // selected.
        if (component instanceof final JTextComponent textComponent) {
            textComponent.selectAll();
        } else {
            final Action selectAll = component.getActionMap().get("selectAll");
            if (selectAll != null) {
                selectAll.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "selectAll"));
            }
        }
        // The event's source is the component, so that component's TransferHandler does the
        // export. The command string is the copy action's own name.
        final Action copyAction = javax.swing.TransferHandler.getCopyAction();
        copyAction.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, (String)copyAction.getValue(Action.NAME)));
    }

    @Override
    public void prepare(final @NotNull ActionContext context) {
        final JComponent component = context.getComponent();
        if (component instanceof final JTextComponent textComponent) {
            // An empty document disables the action.
            setEnabled(textComponent.getDocument().getLength() > 0);
        } else {
            // Other components can copy only through a TextTransferHandler, and only if they can
            // select all their rows.
            setEnabled(component.getTransferHandler() instanceof CopyAction.TextTransferHandler
                && component.getActionMap().get("selectAll") != null);
        }
    }
}
