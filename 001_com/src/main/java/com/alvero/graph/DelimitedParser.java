/*
 * Reads one length-prefixed protobuf message, rethrows a wrapped I/O failure as its underlying
 * IOException, and turns end of stream into EOFException.
 */
package com.alvero.graph;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;

import java.io.EOFException;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

public final class DelimitedParser {

  @SneakyThrows
  public static @NotNull <M extends Message> M parseDelimited(
          final @NotNull Parser<M> parser, final @NotNull InputStream input) {
    final M proto;
    try {
      proto = parser.parseDelimitedFrom(input);
    } catch (InvalidProtocolBufferException e) {
      throw e.unwrapIOException();
    }
    // parseDelimitedFrom returns null when the stream ends before the length prefix, so null here
    // means no more input.
    if (proto != null) return proto;
    throw new EOFException();
  }
}
