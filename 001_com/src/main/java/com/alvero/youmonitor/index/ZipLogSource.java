/*
 * A LogSource2 over a zip archive taken from the descriptor's file. The archive is opened in the
 * constructor and stays open until release. readLogs enumerates the entries on each call and wraps
 * the matching ones in ZipEntryLog objects that share this ZipFile. load and unload do nothing.
 */
package com.alvero.youmonitor.index;

import com.alvero.support.StringUtils;
import com.alvero.util2.log.Log;
import com.alvero.youmonitor.i.repository.FileRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jetbrains.annotations.NotNull;

public class ZipLogSource extends LogSource2 {
  @NotNull
  private final ZipFile zip;

  public ZipLogSource(@NotNull FileRepository descriptor) {
    super(descriptor);
    try {
      zip = new ZipFile(descriptor.getFile());
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public void load() {
  }

  /**
   * Closing failures are swallowed; once closed, the ZipFile rejects both enumeration and stream
   * opening.
   */
  @Override
  public void release() {
    try {
      Log.trace("unload; zip=" + zip.getName());
      zip.close();
    } catch (IOException ignored) {
    }
  }

  @Override
  @NotNull
  public final List<LogSource> readLogs() {
    // A new list is built on every call, so the result reflects the archive as it is when read.
    final Enumeration<? extends ZipEntry> entries = zip.entries();
    final ArrayList<LogSource> list = new ArrayList<LogSource>();
    while (entries.hasMoreElements()) {
      final ZipEntry zipEntry = entries.nextElement();
      String name = zipEntry.getName();
      // Backslashes are normalized first, so "logs\7.run.log" is kept while "logs/7.txt" and
      // "other/7.log" are skipped.
      name = StringUtils.replace(name, "\\", "/");
      if (!name.startsWith("logs/") || !name.endsWith(".log"))
        continue;

      list.add(new ZipEntryLog(zipEntry, zip));
    }
    final List<LogSource> ret2 = list;
    if (ret2 == null) throw new IllegalStateException();
    return ret2;
  }

  @Override
  public final void unload() {
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
