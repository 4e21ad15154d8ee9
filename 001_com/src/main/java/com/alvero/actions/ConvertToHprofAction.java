/*
 * Converts the memory snapshot in the current context to an HPROF file on a background daemon
 * thread. It reports progress, failure or success through one message shown on the session's task
 * runner. The constructor fetches that sink once. performAction checks the snapshot and shows an
 * info message, then the worker passes every later message update back to the event queue. On
 * success, a link in the message opens the result through OpenSnapshotAction.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.dump.lookup.HprofConverter;
import com.alvero.ui.HyperlinkListener;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ui.messages.Message;
import com.alvero.ui.messages.MessageLevel;
import com.alvero.ak.notification.MessageSink;
import com.alvero.util2.Dialogs;
import com.alvero.support.FileUtils;

import java.awt.EventQueue;
import java.io.File;

import org.jetbrains.annotations.NotNull;

public final class ConvertToHprofAction extends MenuAction
{
  @NotNull
  private final MessageSink notifier;

  @NotNull
  private final AppComponent2 session;

  public ConvertToHprofAction(@NotNull AppComponent2 session) {
    this.session = session;
    notifier = session.getTaskRunner();

    setText("Convert to HPROF");
  }

  @Override
  public void performAction(@NotNull ActionContext context)
  {
    final Database snapshot = ActionContexts.getMemorySnapshot(context);
    // Conversion needs a snapshot that has a file and a memory part; otherwise only a dialog is
    // shown and no thread starts.
    if (snapshot == null || snapshot.getFile() == null || !snapshot.hasMemPart()) {
      Dialogs.showProductInfo("Name: no memory snapshot in the current context");
    } else {
      final Message message = new Message(MessageLevel.INFO);
      message.setTitle("Converting to HPROF");
      notifier.show(message);
      Thread th = new Thread( () -> {
          File file = snapshot.requireFile();
          // The output goes next to the input with its extension replaced, e.g. /d/app.snap
          // becomes /d/app.conv.hprof.
          String destPath = FileUtils.removeExtension(file.getAbsolutePath()) + ".conv.hprof";
          File hprofFile = new File(destPath);
          try {
            // Only the constructor call is made; any exception it throws becomes the failure
            // message.
            new HprofConverter(file, hprofFile);
          } catch (Exception ex) {
            // The same message object is hidden, edited and shown again, so the user sees one
            // notification change from progress to result.
            EventQueue.invokeLater(() -> {
                notifier.hide(message);
                message.setTitle("Conversion to HPROF failed");
                // String.valueOf turns a null exception message into the text "null".
                message.setDetails(String.valueOf(ex.getMessage()));
                notifier.show(message);
              });
            return;
          }

          EventQueue.invokeLater(() ->{
              notifier.hide(message);
              message.setDetails("Saved to:\n" + destPath + "\n<a href='action://open'>Open</a>");
              message.addHyperlinkListener(new HyperlinkListener() {
                  @Override
                  public void onLinkActivated(@NotNull String linkDescription) {
                    if ("open".equals(linkDescription)) {
                      notifier.hide(message);
                      OpenSnapshotAction.openSnapshot(session, hprofFile);
                    }
                  }
                });
              notifier.show(message);
            });
        });
      // A daemon thread, so an unfinished conversion does not keep the JVM alive at exit.
      th.setDaemon(true);
      th.start();

    }
  }
}
