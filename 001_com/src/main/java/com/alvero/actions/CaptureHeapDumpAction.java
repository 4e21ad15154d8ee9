/*
 * Adds an internal menu item that writes an HPROF heap dump through HeapDumper on a progress task,
 * then asks on the AWT event thread whether to open it. The static captureHeapDump can also be
 * called on its own. It creates the data directory, picks a unique "Profiler-UI" file name, and
 * turns any dump failure into an unchecked exception.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.app.Session;
import com.alvero.heapdump.HeapDumper;
import com.alvero.ui.DataFiles;
import com.alvero.ui.ProgressTask;
import com.alvero.ui.menu.AbstractMenuItem;
import com.alvero.ui.context.ActionContext;
import com.alvero.util.Dialogs;
import com.alvero.util.FileNames;
import com.alvero.support.FileUtils;

import java.awt.EventQueue;
import java.io.File;

public final class CaptureHeapDumpAction extends AbstractMenuItem {
   @NotNull
   private final Session profiler;

   public CaptureHeapDumpAction(@NotNull Session session) {
      // Checks for null by hand, because the @NotNull annotation does not reject null by itself.
      if(session == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      }
      super();
      this.profiler = session;
      this.setText("(Internal) Capture HPROF Snapshot");
   }

   @Override
   public boolean isInternal() {
      return true;
   }

   @Override
   public void perform(@NotNull ActionContext context) {
      if(context == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         new ProgressTask("Capturing HPROF Snapshot...", 0, (progress) -> {
            // The dump gives no step count, so the bar stays indeterminate and is never advanced.
            progress.setIndeterminate(true);
            File snapshotFile = captureHeapDump();
            // Schedules the prompt on the AWT event thread, where Swing dialogs must be created
            // and shown.
            EventQueue.invokeLater(() -> {
               // Option index 0 is "Open". Any other return value leaves the file on disk without
               // opening it.
               if(Dialogs.showOptionDialog("Snapshot has been created. Do you want to open it?", "Acme .NET Profiler 2025.9-b193", new String[]{"Open", "Don\'t Open"}, 0) == 0) {
                  OpenSnapshotAction.openSnapshot(this.profiler, snapshotFile);
               }

            });
         });
      }
   }

   @NotNull
   public static File captureHeapDump() {
      File dataDir = DataFiles.getDataDir();
      FileUtils.ensureDirectory(dataDir);
      File dumpFile = FileNames.createUniqueFile("Profiler-UI", dataDir, "Profiler-UI", 0, ".hprof");

      try {
         HeapDumper.dumpHeap(FileUtils.getPathString(dumpFile));
      } catch (Exception e) {
         // Wraps checked exceptions so the failure leaves the progress lambda, and the "open it?"
         // prompt is then skipped.
         throw new RuntimeException(e);
      }

      // Enforces the method's @NotNull contract before the file is returned.
      if(dumpFile == null) {
         throw new IllegalStateException("Method must not return null");
      } else {
         return dumpFile;
      }
   }
}
