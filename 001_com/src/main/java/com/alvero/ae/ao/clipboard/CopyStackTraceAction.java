/*
 * Copies only the selected thread's stack trace to the clipboard, formatted by a ThreadDumpWriter
 * for the current profiling session. prepare enables the action only while the context holds a
 * THREAD_SELECTION, and perform reads that selection and appends it as the single thread.
 */
package com.alvero.ae.ao.clipboard;

import com.alvero.ae.action.AppAction;
import com.alvero.ae.threaddump.ThreadDumpWriter;
import com.alvero.ui.SwingUtils2;
import com.alvero.injection.ServiceComponent;
import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;

public final class CopyStackTraceAction extends AppAction {

  @NotNull
  private final ServiceComponent session;

  public CopyStackTraceAction(@NotNull ServiceComponent session) {
    this.session = session;
    setName("Copy stack trace");
    setDescription("Copy selected stack trace to clipboard");
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    ThreadDumpWriter writer = new ThreadDumpWriter(session.getProfilingSession());
    writer.appendThread(context.get(MenuKeys.THREAD_SELECTION));
    SwingUtils2.copyToClipboard(writer.toText());
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    setEnabled(context.has(MenuKeys.THREAD_SELECTION));
  }
}
