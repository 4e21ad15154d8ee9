/*
 * Builds a popup submenu with one entry per compression type, and choosing an entry re-saves the
 * snapshot open in the current context with that compression. The entry derives a new header from
 * the existing one and shows an info message. It then writes the file on a background daemon
 * thread and, back on the Swing event thread, replaces the message text with timing and size
 * figures.
 */
package com.alvero.actions;

import com.alvero.graph.Database;
import com.alvero.graph.SnapshotFiles;
import com.alvero.dump.lookup.SnapshotWriter;
import com.alvero.protocol.generated.CompressionType;
import com.alvero.protocol.generated.SnapshotHeaderProto;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.GroupMode;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ak.ae.format.ByteFormat;
import com.alvero.ak.ae.format.NanoFormat;
import com.alvero.ui.messages.Message;
import com.alvero.ui.messages.MessageKind;
import com.alvero.ak.notification.MessageSink;
import com.alvero.util2.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.util2.Log;

import java.awt.EventQueue;
import java.io.File;
import java.time.Duration;
import java.time.Instant;

import org.jetbrains.annotations.NotNull;

public final class SaveSnapshotMenu extends ActionGroup {
  @NotNull
  private final MessageSink messages;

  public SaveSnapshotMenu(@NotNull MessageSink messages) {
    this.messages = messages;
    setMode(GroupMode.POPUP);
    setText("Save Snapshot as");
  }

  @Override
  public void beforeAction(@NotNull ActionContext context) {
    // The items are rebuilt on each call, and clear() comes first so that repeated openings do not
    // pile up duplicate entries. UNRECOGNIZED is the protobuf placeholder for unknown enum values,
    // not a real compression, so it is skipped.
    clear();
    for (CompressionType compression : CompressionType.values()) {
      if (compression != CompressionType.UNRECOGNIZED) add(new CompressionItem(compression));
    }
    setEnabled(getActionCount() > 0);
  }

  private final class CompressionItem extends MenuAction {
    @NotNull
    private final CompressionType compression;

    public CompressionItem(@NotNull CompressionType compression) {
      this.compression = compression;
      setText(compression.name());
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      Database db = ActionContexts.getDatabase(context);
      // Without a file on disk there is no name, creation time or size to copy, so the action
      // stops after showing a dialog.
      if (db == null || db.getFile() == null) {
        Dialogs.showProductInfo("Name: no snapshot in the current context");
        return;
      }
      SnapshotFiles header = db.getHeader();
      // bigFile supplies both the base name of the output and the before size. In the header built
      // next, flags 0b101 (5) become 0b100 (4) because only bit 0 is masked off.
      final File bigFile = db.requireFile();

      // the lowest flag bit is cleared for the re-saved snapshot
      SnapshotHeaderProto headerProto = SnapshotHeaderProto.newBuilder(header.headerProto)
              .setOidCount(0)
              .setCreationTimeMs(SnapshotFiles.getCreationTime(bigFile, header))
              .setSnapshotFlags(header.getSnapshotFlags() & ~1L)
              .setAnnotation(compression.name())
              .build();

      final Message message = new Message(MessageKind.INFO);
      message.setTitle("Saving snapshot");
      message.setText("Compression: " + compression + "\n" +
              "Saving..."
      );
      messages.show(message);

      Thread worker = new Thread(() -> {
        // Timing brackets only the captureCompressed call, so header building is not counted in
        // the reported time.
        Instant creationTime = Instant.now();
        File compressedFile = SnapshotWriter.captureCompressed(db.getState(),
                FileUtils.removeExtension(bigFile.getName()), headerProto, compression, 0);
        Duration delta = Duration.between(creationTime, Instant.now());

        String result = "\n" +
                "Compression: " + compression + "\n" +
                "Time: " + NanoFormat.INSTANCE.formatNanos(delta.toNanos()) + "\n" +
                "Size before: " + ByteFormat.INSTANCE.format(bigFile.length()) + "\n" +
                "Size after: " + ByteFormat.INSTANCE.format(compressedFile.length()) + "\n";

        Log.DEFAULT.info(result);

        // Swing components must be touched only on the event thread, so the message update is
        // posted there rather than done on the worker.
        EventQueue.invokeLater(() -> {
          messages.hide(message);
          message.setText(result);
          messages.show(message);
        });
      });
      // A daemon thread does not keep the JVM alive, so quitting the application does not wait for
      // an unfinished save.
      worker.setDaemon(true);
      worker.start();
    }
  }
}
