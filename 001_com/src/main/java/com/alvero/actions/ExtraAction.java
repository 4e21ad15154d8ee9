package com.alvero.actions;

/**
 * The "Copy Column Value" submenu under the name the back-traces table (ae/probe/backtrace/BackTraceTab) puts
 * last in its popup menu, where the twin views put CopyColumnValueAction.
 */
public final class ExtraAction extends CopyColumnValueAction {
}
