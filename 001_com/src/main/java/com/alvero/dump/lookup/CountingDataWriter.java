/*
 * Writes big-endian primitives and byte arrays to a file through a buffered DataOutputStream and
 * keeps a running byte count. Each method adds to the count only after the stream accepts the
 * data, and IOExceptions are rethrown unchecked.
 */
package com.alvero.dump.lookup;

import com.alvero.util2.Checks;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

class CountingDataWriter implements Closeable {
  private final DataOutputStream out;

  private long bytesWritten;

  public CountingDataWriter(@NotNull File f) {
    try { this.out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f))); }
    catch (IOException e) { throw sneakyThrow(e); }
  }

  public long getBytesWritten() { return this.bytesWritten; }

  /**
   * Closing the DataOutputStream closes the whole chain, which flushes bytes still held in the
   * BufferedOutputStream.
   */
  @Override
  public void close() {
    try { this.out.close(); }
    catch (IOException e) { throw sneakyThrow(e); }
  }

  public void writeInt(int v) {
    try { this.out.writeInt(v); }
    catch (IOException e) { throw sneakyThrow(e); }
    this.bytesWritten += Integer.BYTES;
  }

  public void writeLong(long v) {
    try { this.out.writeLong(v); }
    catch (IOException e) { throw sneakyThrow(e); }
    this.bytesWritten += Long.BYTES;
  }

  /**
   * Only the low 16 bits of v are written, so the count grows by exactly 2.
   */
  public void writeShort(int v) {
    try { this.out.writeShort(v); }
    catch (IOException e) { throw sneakyThrow(e); }
    this.bytesWritten += Short.BYTES;
  }

  public void writeByte(int v) {
    try { this.out.write(v); }
    catch (IOException e) { throw sneakyThrow(e); }
    this.bytesWritten += Byte.BYTES;
  }

  public void writeBytes(@NotNull byte[] buffer, int length) {
    try {
      // A negative length is checked before the write, so it never reaches the stream or the
      // count.
      if (length < 0) {
        Checks.fail();
      }
      this.out.write(buffer, 0, length);
      this.bytesWritten += length;
    }
    catch (IOException e) { throw sneakyThrow(e); }
  }

  public void write(@NotNull byte[] buffer) {
    this.writeBytes(buffer, buffer.length);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
