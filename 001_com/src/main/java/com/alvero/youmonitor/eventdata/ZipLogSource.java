/*
 * Presents the logs inside a zip archive as a LogStoreBase. The archive is opened once in the
 * constructor. Each listLogs call scans its entries and wraps every match in a ZipEntryLog that
 * shares this ZipFile. unload closes the archive, after which streams can no longer be opened from
 * those logs. load and reset do nothing.
 */
package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;
import com.alvero.youmonitor.i.remote.Repository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.alvero.ag.log.Logger2;

public class ZipLogSource extends LogStoreBase {
  private final @NotNull ZipFile zipFile;

  public ZipLogSource(@NotNull Repository zipRepository) throws IOException {
    super(zipRepository);

    try {
      // The IOException from opening the archive leaves unwrapped through sneakyThrow.
      zipFile = new ZipFile(zipRepository.getFile());
    } catch (IOException e) {
      // rethrown as is, without declaring it
      throw sneakyThrow(e);
    }
  }

  @Override
  public void load() {

  }

  @Override
  public void unload() {
    try {
      Logger2.info("unload; zip=" + zipFile.getName());
      // Any IOException from closing is ignored.
      zipFile.close();
    } catch (IOException ignored) {

    }
  }

  /**
   * @return Log files obtained from {@link #zipFile}.
   */
  @Override
  public final @NotNull List<LogSource> listLogs() {
    final Enumeration<? extends ZipEntry> entries = zipFile.entries();

    final List<LogSource> logs = new ArrayList<>();
    while (entries.hasMoreElements()) {
      final ZipEntry zipEntry = entries.nextElement();
      // Backslashes are turned into slashes before matching, so "logs\a.log" counts as
      // "logs/a.log". Entries in subfolders under logs/ also match.
      final String name = Strings.replace(zipEntry.getName(), "\\", "/");
      if (name.startsWith("logs/") && name.endsWith(".log")) {
        logs.add(new ZipEntryLog(zipEntry, zipFile));
      }
    }
    return logs;
  }

  @Override
  public final void reset() {
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so the original checked exception is thrown as it is.
    // The return type only lets callers write "throw".
    throw (T) thrown;
  }
}
