/*
 * An internal popup that rewrites the current snapshot with a chosen compression. prepare rebuilds
 * one item per CompressionType. Performing an item copies the header with a zero object-id count,
 * the original creation time and the compression name as its annotation. It then shows an info
 * toast and writes a new file on a daemon thread. When the write ends, the same toast is reshown
 * on the event thread with the time taken and the sizes before and after.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.CompressionType;
import com.alvero.protocol.generated.SnapshotHeaderProto;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.SnapshotInfo;
import com.alvero.heapdump.phd.SnapshotWriter;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.ag.log.Logger2;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.PopupStyle;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ContextUtil;
import com.alvero.ui.format.units.DurationFormats;
import com.alvero.ui.format.units.SizeFormats;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastManager;
import com.alvero.toast.ToastModel;

import java.awt.EventQueue;
import java.io.File;
import java.time.Duration;
import java.time.Instant;

public final class SaveSnapshotAsMenu extends ActionGroup {

  @NotNull
  private final ToastManager host;

  public SaveSnapshotAsMenu(@NotNull ToastManager host) {
    this.host = host;
    setDisplayMode(PopupStyle.POPUP);
    setName("Save Snapshot as");
  }

  @Override
  public void prepare(@NotNull ActionContext ctx) {
    // Items are recreated on every prepare, so clearing first avoids duplicates.
    clear();
    for (CompressionType mode : CompressionType.values()) {
      // UNRECOGNIZED is skipped so it is never offered as a compression choice.
      if (mode == CompressionType.UNRECOGNIZED) continue;
      add(new CompressionItem(mode));
    }
    setEnabled(size() > 0);
  }

  private final class CompressionItem extends AppAction {
    @NotNull
    private final CompressionType compression;

    public CompressionItem(@NotNull CompressionType compression) {
      this.compression = compression;
      setName(compression.name());
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
      Database db = ContextUtil.getDatabase(ctx);
      // Needs a snapshot that has a backing file. Otherwise only an information dialog is shown
      // and nothing is written.
      if (db != null && db.getFile() != null) {
        SnapshotInfo info = db.getHeader();
        File oldFile = db.requireFile();
        // The header is fully built before the thread starts, so the background work only reads
        // finished values.
        SnapshotHeaderProto header = SnapshotHeaderProto.newBuilder(info.header)
            .setOidCount(0)
            .setCreationTimeMs(SnapshotInfo
                .getCreationTime(oldFile, info))
            .setAnnotation(compression.name())
            .build();
        ToastModel toastModel = new ToastModel(Severity.INFO);
        toastModel.setTitle("Saving snapshot");
        toastModel.setHtmlMessage("Compression: " + compression
            + "\nSaving...");
        host.show(toastModel);
        // writing may take long, so it runs off the event thread
        Thread h = new Thread(() -> {
          Instant start = Instant.now();
          File newFile = SnapshotWriter
              .createSnapshotFile(db.getState(), FileUtils.deriveFileName(oldFile.getName()), header, compression,
                  0);
          Duration time = Duration.between(start, Instant.now());
          String message = "\nCompression: " + compression +
              "\nTime: " + DurationFormats.DEFAULT.formatNanos(time.toNanos()) +
              "\nSize before: " + SizeFormats.DEFAULT.format(oldFile.length()) +
              "\nSize after: " + SizeFormats.DEFAULT.format(newFile.length()) +
              "\n";
          Logger2.info(message);
          // The toast is touched only on the event thread. The same model is dismissed, updated
          // and shown again, so the result replaces the "Saving..." message.
          EventQueue.invokeLater(() -> {
            host.dismiss(toastModel);
            toastModel.setHtmlMessage(message);
            host.show(toastModel);
          });
        });
        // As a daemon, a write still running does not keep the JVM alive at exit.
        h.setDaemon(true);
        h.start();
      } else {
        Dialogs.showInformationMessage("Name: no snapshot in the current context");
      }
    }
  }
}
