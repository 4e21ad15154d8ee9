/*
 * Writes BinaryWriter output to a RandomAccessFile, either appending at its end or truncating it
 * first.
 */
package com.alvero.stream;

import java.io.RandomAccessFile;

import lombok.SneakyThrows;

public final class FileBinaryWriter extends BinaryWriter {
  private final RandomAccessFile file;

  @SneakyThrows
  public FileBinaryWriter(RandomAccessFile file, boolean append) {
    this.file = file;
    if (append) {
      this.file.seek(file.length());
    } else {
      file.setLength(0);
    }
  }

  @Override
  @SneakyThrows
  public void flush() {
    file.write(buffer, 0, position);
    position = 0;
  }

  @Override
  @SneakyThrows
  public void close() {
    // Flushing before closing the file keeps the buffered tail from being lost.
    super.close();
    file.close();
  }
}
