/*
 * Wraps one file as a LogSource: its name is the file name passed through FileUtils.makeSafeName,
 * and its stream is a buffered read of the file.
 */
package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;
import com.alvero.support.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileLog implements LogSource {
  @NotNull
  protected final File file;

  public FileLog(@NotNull File file) {
    if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.file = file;
  }

  @NotNull
  @Override
  public final String getName() {
    @NotNull String safeName;
    safeName = FileUtils.makeSafeName(file.getName());
    if (safeName == null) throw new IllegalStateException("Method must not return null");
    return safeName;
  }

  @NotNull
  @Override
  public final InputStream openStream() {
    try {
      return new BufferedInputStream(new FileInputStream(file));
    } catch (Throwable e) {
      // A failure to open the file, such as a missing file, is rethrown as it is, even though the
      // method declares no checked exception.
      throw sneakyThrow(e);
    }
  }

  @NotNull
  public final File getFile() {
    @NotNull File result;
    result = file;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public String toString() {
    return "FileLog@" + Integer.toHexString(hashCode()) + "{"
        + "file=" + file.getAbsolutePath()
        + "}";
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable is thrown unchanged; the RuntimeException
    // return type only lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
