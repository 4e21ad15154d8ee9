/*
 * A LogSource for one entry of a ZipFile that it shares with its ZipLogSource. The id is the
 * entry's file name with the directories and the extension removed, and openStream reads from the
 * shared ZipFile, so streams can only be opened while that archive is still open.
 */
package com.alvero.youmonitor.index;

import com.alvero.support.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jetbrains.annotations.NotNull;

public final class ZipEntryLog implements LogSource {
  @NotNull
  private final ZipEntry entry;
  @NotNull
  private final ZipFile zipFile;

  public ZipEntryLog(@NotNull ZipEntry entry, @NotNull ZipFile zipFile) {
    this.entry = entry;
    this.zipFile = zipFile;
  }

  @Override
  @NotNull
  public final String getId() {
    // The entry name is turned into a File only to drop its directory part, e.g. "logs/x.log"
    // yields the name "x.log" before the extension is removed.
    final String id = FileUtils.getNameWithoutExtension(new File(entry.getName()).getName());
    if (id == null) throw new IllegalStateException();
    return id;
  }

  @Override
  @NotNull
  public InputStream openStream() {
    // An IOException is rethrown unchanged through sneakyThrow, so callers receive the checked
    // exception even though none is declared.
    try {
      final InputStream inputStream = zipFile.getInputStream(entry);
      if (inputStream == null) throw new IllegalStateException();
      return inputStream;
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  @NotNull
  @Override
  public String toString() {
    return "ZipEntryLog@" + Integer.toHexString(hashCode()) + "{entry=" + entry.getName() + '}';
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
