package com.alvero.actions;

/**
 * The "Copy Column Value" submenu under the name the event timeline (ae/calltree/TimelinePanel) puts
 * last in its popup menu, where the twin views put CopyColumnValueAction.
 */
public final class ExportAction extends CopyColumnValueAction {
}
