/*
 * Sends the buffered bytes of ByteSink to a RandomAccessFile, either after the existing contents
 * or in place of them.
 */
package com.alvero.io;

import java.io.RandomAccessFile;

import lombok.SneakyThrows;

public final class FileSink extends ByteSink {
  private final RandomAccessFile file;

  @SneakyThrows
  public FileSink(final RandomAccessFile file, final boolean append) {
    this.file = file;
    if (append) {
      // Append mode moves the file pointer to the end, and the else branch truncates so that old
      // bytes do not remain after the new ones.
      this.file.seek(file.length());
    } else {
      file.setLength(0);
    }
  }
  
  @Override
  @SneakyThrows
  public void flush() {
    file.write(buffer, 0, count);
    count=0;
  }

  @Override
  @SneakyThrows
  public void close() {
    // The buffer is flushed before the file is closed; in the other order the pending bytes could
    // not be written.
    super.close();
    file.close();
  }
}
