/*
 * Converts the memory snapshot of the current context into an HPROF file beside it without
 * blocking the UI. perform first checks that a snapshot file with a memory part exists, then shows
 * a progress toast and runs the conversion on a daemon thread. The outcome returns to the event
 * dispatch thread. On success the same toast is reused to show the saved path and an Open link
 * that loads the converted file. On failure the toast is dismissed and an error dialog appears.
 */
package com.alvero.actions;

import com.alvero.ui.LinkListener;
import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ae.context.ContextQueries;
import com.alvero.annotations.NotNull;
import com.alvero.dump.lookup.HprofConverter;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastManager;
import com.alvero.toast.ToastModel;

import java.awt.EventQueue;
import java.io.File;

public final class HprofConvertAction extends AppAction {

    @NotNull private final ToastManager notifications;
    @NotNull private final ServiceComponent session;

    public HprofConvertAction(@NotNull ServiceComponent session) {
        this.session = session;
        notifications = session.getDispatcher();
        setName("Convert to HPROF");
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
        Database db = ContextQueries.findThread(ctx);
        // All three are required: no snapshot in context, no backing file, or no memory part each
        // end with the same message before anything starts.
        if (db == null || db.getFile() == null || !db.hasMemPart()) {
            Dialogs.showInformationMessage("Name: no memory snapshot in the current context");
            return;
        }

        ToastModel toast = new ToastModel(Severity.INFO);
        toast.setTitle("Converting to HPROF");
        notifications.show(toast);

        Thread th = new Thread(() -> {
            File snapshot = db.requireFile();

            // The target is the snapshot's path with its extension stripped and ".conv.hprof"
            // added, so the result lands in the same directory.
            String targetPath = FileUtils.stripExtension(snapshot.getAbsolutePath()) + ".conv.hprof";
            File convertedTo = new File(targetPath);
            try {
                new HprofConverter(snapshot, convertedTo);
            } catch (Exception e) {
                // On failure the toast is removed and the user is told; the result step below never runs.
                EventQueue.invokeLater(() -> {
                    notifications.dismiss(toast);
                    Dialogs.showErrorMessage("Conversion to HPROF failed: " + e.getMessage());
                });
                return;
            }

            // Toast and dialog work is posted to the event queue because this code runs on the
            // worker thread.
            EventQueue.invokeLater(() -> {
                // The progress toast is dismissed, given the result message and shown again, so
                // the user sees one toast change rather than two.
                notifications.dismiss(toast);

                toast.setHtmlMessage("Saved to:\n" + targetPath + "\n<a href='action://open'>Open</a>");
                toast.addHyperlinkListener(new LinkListener() {
                    @Override
                    public void onAction(@NotNull String action) {
                        // Only the "open" action named by the link in the message opens the file,
                        // and the toast is closed first.
                        if ("open".equals(action)) {
                            notifications.dismiss(toast);
                            OpenSnapshotAction.openSnapshot(session, convertedTo);
                        }
                    }
                });
                notifications.show(toast);
            });
        });
        // As a daemon, a running conversion does not keep the JVM alive at exit.
        th.setDaemon(true);
        th.start();
    }


}
