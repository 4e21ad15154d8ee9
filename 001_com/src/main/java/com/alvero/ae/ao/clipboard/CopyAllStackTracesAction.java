/*
 * Copies the stack traces of every thread in the context's THREAD_LIST to the clipboard as one
 * text, built by a ThreadDumpWriter tied to the current profiling session; the action is bound to
 * control C and uses the session's copy-all icon.
 */
package com.alvero.ae.ao.clipboard;

import com.alvero.ae.action.AppAction;
import com.alvero.ae.threaddump.ThreadDumpWriter;
import com.alvero.ui.SwingUtils2;
import com.alvero.injection.ServiceComponent;
import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;

import java.util.List;

public final class CopyAllStackTracesAction extends AppAction {

  @NotNull
  private final ServiceComponent session;

  public CopyAllStackTracesAction(@NotNull ServiceComponent session) {
    this.session = session;
    setName("Copy all stack traces");
    setDescription("Copy all stack traces to clipboard");
    setSmallIcon(session.getProfilingSession().copyAllIcon);
    setAcceleratorFromText("control C");
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    ThreadDumpWriter writer = new ThreadDumpWriter(session.getProfilingSession());
    context.get(MenuKeys.THREAD_LIST).forEach(writer::appendThread);
    SwingUtils2.copyToClipboard(writer.toText());
  }

  @Override
  public void prepare(@NotNull ActionContext context) {
    //noinspection ConstantConditions
    List<?> list = context.get(MenuKeys.THREAD_LIST);
    // A missing list and an empty list both leave the action disabled, because neither has a
    // thread to write.
    setEnabled(list != null && !list.isEmpty());
  }
}
