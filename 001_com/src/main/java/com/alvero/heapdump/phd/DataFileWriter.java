/*
 * Writes big-endian primitives and byte runs to a file through a buffered DataOutputStream,
 * counting each byte written so that getBytesWritten gives the output size so far; checked I/O
 * errors are rethrown unchecked.
 */
package com.alvero.heapdump.phd;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import lombok.SneakyThrows;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

class DataFileWriter implements Closeable {
  private final DataOutputStream out;
  private long bytesWritten;


  @SneakyThrows
  public DataFileWriter(@NotNull File file) {
    out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
  }

  public long getBytesWritten() {
    return bytesWritten;
  }

  @Override
  @SneakyThrows
  public void close() {
    out.close();
  }


  @SneakyThrows
  public void writeInt(int val) {
    out.writeInt(val);
    bytesWritten += 4;
  }


  @SneakyThrows
  public void writeLong(long val) {
    out.writeLong(val);
    bytesWritten += 8;
  }


  @SneakyThrows
  public void writeShort(int val) {
    // Only the low 16 bits of val are written.
    out.writeShort(val);
    bytesWritten += 2;
  }


  @SneakyThrows
  public void writeByte(int val) {
    // Only the low 8 bits of val are written.
    out.write(val);
    bytesWritten += 1;
  }


  @SneakyThrows
  public void writeBytes(@NotNull byte[] b, int len) {
    Preconditions2.requireNonNegativeInt(len);
    // Writes the first len bytes of b, so b must hold at least that many.
    out.write(b, 0, len);
    bytesWritten += len;
  }


  public void write(@NotNull byte[] b) {
    writeBytes(b, b.length);
  }
}
