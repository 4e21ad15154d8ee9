package com.alvero.actions;

/**
 * The "Copy Column Value" submenu under the name the event tree (ae/calltree/EventTreePanel) puts
 * last in its popup menu, where the twin views put CopyColumnValueAction.
 */
public final class GeneralActions extends CopyColumnValueAction {
}
