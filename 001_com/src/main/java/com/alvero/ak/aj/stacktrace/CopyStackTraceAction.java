/*
 * Copies the one selected stack trace from the action context to the clipboard, building the text
 * the same way as the copy-all action. The action is enabled only when the context has that key.
 */
package com.alvero.ak.aj.stacktrace;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.di.AppComponent2;
import com.alvero.ui.threads.StackTraceTextBuilder;
import com.alvero.ui.SwingUtils;

import org.jetbrains.annotations.NotNull;

public final class CopyStackTraceAction extends MenuAction {
  @NotNull private final AppComponent2 session;

  public CopyStackTraceAction(@NotNull AppComponent2 session) {
    this.session = session;
    setText("Copy Stack Trace");
    setShortDescription("Copy selected stack trace to clipboard");
  }

  @Override public void performAction(@NotNull ActionContext ac) {
    var buffer = new StackTraceTextBuilder(session.getThreadPool());
    // Exactly one trace is appended. performAction reads the key with require, and beforeAction
    // enables the action only when has reports that key, so the two stay consistent.
    buffer.append(ac.require(PropertyKeys.STACK_TRACE));
    SwingUtils.copyToClipboard(buffer.getText());
  }

  @Override public void beforeAction(@NotNull ActionContext ac) {
    setEnabled(ac.has(PropertyKeys.STACK_TRACE));
  }
}
