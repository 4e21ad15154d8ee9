/*
 * Submenu entry that, for a chosen event table, shows the matching event in the owner's table view
 * after remembering the focus chain.
 */
package com.alvero.columns;

import com.alvero.graph.RecordRef;
import com.alvero.ui.FocusRestorer;

import org.jetbrains.annotations.NotNull;

class ViewInTableAction extends EventCallTreePanel.TableSubmenuAction {
    final EventCallTreePanel panel;
    
    ViewInTableAction(EventCallTreePanel panel, String name) {
        // Qualified super call, required because TableSubmenuAction is an inner class.
        panel.super(name);
        this.panel = panel;
    }
    
    @Override
    protected void onEvent(@NotNull RecordRef event) {
        FocusRestorer.rememberChain(panel);
        panel.owner.showEvent(event, true);
    }
}
