/*
 * Submenu entry that, for a chosen event table, shows the matching event in the owner's timeline
 * after resetting focus restoration; built like ViewInTableAction.
 */
package com.alvero.columns;

import com.alvero.graph.RecordRef;
import com.alvero.ui.FocusRestorer;

import org.jetbrains.annotations.NotNull;

class ViewInTimelineAction extends EventCallTreePanel.TableSubmenuAction {
    final EventCallTreePanel panel;
    
    ViewInTimelineAction(EventCallTreePanel panel, String name) {
        panel.super(name);
        this.panel = panel;
    }
    
    @Override
    protected void onEvent(@NotNull RecordRef event) {
        FocusRestorer.reset();
        panel.owner.showInTimeline(event);
    }
}
