/*
 * Copies every stack trace in the action context to the clipboard as one text. beforeAction
 * enables the action only when the context holds a non-empty trace list. performAction then
 * appends each trace to a builder bound to the session's thread pool and copies the built text.
 */
package com.alvero.ak.aj.stacktrace;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.di.AppComponent2;
import com.alvero.ui.threads.StackTraceTextBuilder;
import com.alvero.ui.SwingUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CopyAllStackTracesAction extends MenuAction {
  @NotNull private final AppComponent2 session;

  public CopyAllStackTracesAction(@NotNull AppComponent2 session) {
    this.session = session;
    setText("Copy All Stack Traces");
    setShortDescription("Copy all stack traces to clipboard");
    setSmallIcon(session.getThreadPool().copyIcon);
    setAcceleratorText("control C");
  }

  @Override public void performAction(@NotNull ActionContext ac) {
    var buffer = new StackTraceTextBuilder(session.getThreadPool());
    // Traces are appended in list order, so the clipboard text keeps the order the context
    // supplies.
    ac.require(PropertyKeys.STACK_TRACES).forEach(buffer::append);
    SwingUtils.copyToClipboard(buffer.getText());
  }

  @Override public void beforeAction(@NotNull ActionContext ac) {
    List<?> threads = ac.get(PropertyKeys.STACK_TRACES);
    // A missing key and an empty list both disable the action, so performAction is reached only
    // when the list has at least one trace.
    setEnabled(threads != null && !threads.isEmpty());
  }
}
