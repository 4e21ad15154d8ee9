/*
 * Reads varint tags and length-bounded protobuf messages from one stream, with a
 * LimitedInputStream under a single shared CodedInputStream. Every call first sets the remaining
 * byte count, and the two message reads drain any unread bytes afterwards, so the next call starts
 * right after the record.
 */
package com.alvero.graph;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.CodedInputStream;

import java.io.EOFException;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public final class DelimitedReader {
  private final @NotNull LimitedInputStream limitedStream;
  private final @NotNull CodedInputStream codedInput;

  public DelimitedReader(final @NotNull InputStream in) {
    limitedStream = new LimitedInputStream(in);
    codedInput = CodedInputStream.newInstance(limitedStream);
  }

  @SneakyThrows
  public <T extends AbstractMessage.Builder<T>> void readMessage(
          final @NotNull AbstractMessage.Builder<T> builder, final int length) {
    try {
      limitedStream.setRemaining(length);
      builder.mergeFrom(codedInput);
      // checkLastTagWas(0) fails if parsing stopped on an end-group tag instead of at the end of
      // the bounded bytes.
      codedInput.checkLastTagWas(0);
    } finally {
      limitedStream.skipRemaining();
      // Resetting the size counter stops the total bytes read across many records from counting
      // against the CodedInputStream size limit.
      codedInput.resetSizeCounter();
    }
  }

  @SneakyThrows
  public void skipRecord(final int length) {
    try {
      limitedStream.setRemaining(length);
      codedInput.skipMessage();
    } finally {
      limitedStream.skipRemaining();
      codedInput.resetSizeCounter();
    }
  }

  @SneakyThrows
  public int readTag() {
    // Ten bytes is the longest varint, which is how a negative int such as -1 is encoded.
    limitedStream.setRemaining(10);
    int firstByte = limitedStream.read();
    if (firstByte < 0) throw new EOFException();
    return CodedInputStream.readRawVarint32(firstByte, limitedStream);
  }
}
