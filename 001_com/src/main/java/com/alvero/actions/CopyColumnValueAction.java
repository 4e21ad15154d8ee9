/*
 * Builds, each time the menu is prepared, a submenu with one entry per visible column of the
 * selected tree-table row, and each entry copies that cell's text to the clipboard.
 */
package com.alvero.actions;

import com.alvero.ui.SwingUtils2;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.PopupStyle;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ui.tree.TreeTableScrollPane;
import com.alvero.ae.treetable.ExportDialogs;
import com.alvero.ae.treetable.ExportFormat;
import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;

import java.util.List;

public class CopyColumnValueAction extends ActionGroup {
    public CopyColumnValueAction() {
        setName("Copy Column Value");
        setDescription("Copy value of a particular column");
    }

    @Override
    public final void prepare(@NotNull ActionContext ctx) {
        // Old entries are cleared first so they never outlive the selection they were built for;
        // with no tree table or no selected row the group is left empty.
        removeAll();
        if (!(ctx.getComponent() instanceof TreeTableScrollPane scrollpane)) {
            return;
        }
        Object row = scrollpane.getSelectedValue();
        if (row == null) return;

        ActionGroup copy = new ActionGroup();
        copy.copyFrom(this);

        setDisplayMode(PopupStyle.POPUP);
        for (TreeColumn c : (List<TreeColumn>) scrollpane.getColumnDefsInView()) {
            // The cell is rendered as CSV export text, and this full text is what gets copied.
            String raw = ExportDialogs.cellToText(row, c, ExportFormat.CSV);
            copy.add(new AppAction() {
                {
                    // The label is only a preview: an empty cell shows "<empty>" and longer text
                    // is cut to 50 characters, e.g. "<empty> (Size)".
                    String txt = raw.isEmpty() ? "<empty>" : Strings.truncate(raw, 50);
                    setName(txt + " (" + c.name + ")");
                }

                @Override
                public void perform(@NotNull ActionContext c) {
                    SwingUtils2.copyToClipboard(raw);
                }
            });
        }
        add(copy);
    }
}
