/*
 * Reads and writes the fields of a binary request-response protocol over DataInputStream and
 * DataOutputStream. Every message starts with a header made of the long MAGIC and an int type.
 * Type 0 means the peer sent an error text instead, which readHeader raises as bm. Strings are an
 * int byte count followed by the bytes, with -1 for null, and counts and lengths are checked to be
 * non-negative. Fields carry no tags, so both ends must read and write them in the same order.
 */
package com.alvero.runtime;

import com.alvero.util.bm;
import com.alvero.util.cg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Packet {

  /**
   * readHeader rejects any other first long with IOException, which catches a stream that is out
   * of step.
   */
  static final long MAGIC = 123456789;

  private Packet() {
  }

  public static void writeHeader(DataOutputStream out, int type) throws IOException {
    if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    writeLong(out, MAGIC);
    writeInt(out, type);
  }

  /**
   * Type 1 is the one readHeaderWithStandardResponse expects.
   */
  public static void writeHeader(DataOutputStream out) throws IOException {
    if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    writeHeader(out, 1);
  }

  /**
   * Returns the type for the caller to check; only 0 is treated as an error here. An error text
   * beginning "Unknown packet type:" is thrown with errorMessagePrefix attached, and any other
   * text is thrown on its own.
   */
  public static int readHeader(DataInputStream in, String errorMessagePrefix) throws IOException {
    if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (errorMessagePrefix == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    final long v = readLong(in);
    if (MAGIC != v) {
      throw new IOException("Invalid header magic number:" + v);
    }
    final int type = readInt(in);
    if (type == 0) {
      final String message = readStringNotNull(in);
      if (message.startsWith("Unknown packet type:")) {
        throw new bm(errorMessagePrefix, message);
      } else {
        throw new bm(message);
      }
    }
    return type;
  }

  /**
   * Any type other than 1 fails with the prefix saying the agent and profiler versions do not
   * match.
   */
  public static void readHeaderWithStandardResponse(DataInputStream in) throws IOException {
    if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    readHeader(
        in,
        1,
        "Communication with the profiled application failed.\n" +
            "The profiled application has been started with profiler agent\n" +
            "incompatible with the current version of the profiler."
    );
  }

  public static void readHeader(DataInputStream in, int packetType,
                                String errorMessagePrefix) throws IOException {
    if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (errorMessagePrefix == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    final int type = readHeader(in, errorMessagePrefix);
    // Receiving 3 when 1 is expected gives "Wrong packet type: 3, expected 1" under the prefix.
    if (type != packetType) {
      throw new bm(
          errorMessagePrefix,
          "Wrong packet type: " + type + ", expected " + packetType
      );
    }
  }

  public static void writeInt(DataOutputStream out, int v) throws IOException {
    if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    out.writeInt(v);
  }

  public static void writeCount(DataOutputStream out, int v) throws IOException {
    if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Checking before writing keeps this end from sending a value that readCount would reject.
    if (v < 0) {
      throw new bm(
          "Communication failed.\n" +
              "The response contains incorrect data.",
          "negative count: " + v
      );
    }
    out.writeInt(v);
  }

  public static int readInt(DataInputStream in) throws IOException {
    if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return in.readInt();
  }

  public static int readCount(DataInputStream in) throws IOException {
    if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    final int result = readInt(in);
    if (result < 0) {
      throw new bm(
          "Communication failed.\n" +
              "The response contains incorrect data.",
          "negative count: " + result
      );
    }
    return result;
  }

  public static void writeBoolean(DataOutputStream out, boolean v) throws IOException {
    if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Each flag takes one byte, and readBoolean treats any nonzero byte as true.
    out.writeByte(v ? 1 : 0);
  }

  public static boolean readBoolean(DataInputStream in) throws IOException {
    if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    final byte v = in.readByte();
    return v != 0;
  }

  /**
   * Only the first numBytes bytes go out, with no length prefix, so the reader must already know
   * the count.
   */
  public static void writeBytes(DataOutputStream out, byte[] bytes, int numBytes) throws IOException {
    if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (bytes == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    out.write(bytes, 0, numBytes);
  }

  /**
   * Both overloads return InputStream.read's result, which may be fewer bytes than asked for, or
   * -1 at end of stream.
   */
  public static int readBytes(DataInputStream in, byte[] dest) throws IOException {
    if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (dest == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    return in.read(dest);
  }

  public static int readBytes(DataInputStream in, byte[] dest, int numBytes) throws IOException {
    if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (dest == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    return in.read(dest, 0, numBytes);
  }

  public static void writeLong(DataOutputStream out, long v) throws IOException {
    if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    out.writeLong(v);
  }

  public static long readLong(DataInputStream in) throws IOException {
    if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return in.readLong();
  }

  public static void writeStringNullable(DataOutputStream out, String text) throws IOException {
    if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (text == null) {
      // -1 takes the place of the length, and readStringNullable reads it back as null.
      out.writeInt(-1);
    } else {
      writeStringNotNull(out, text);
    }
  }

  public static void writeStringNotNull(DataOutputStream out, String text) throws IOException {
    if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (text == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    final byte[] bytes = cg.b(text);
    // The prefix counts encoded bytes, not characters, and the bytes follow one at a time.
    out.writeInt(bytes.length);
    for (byte v : bytes) {
      out.writeByte(v);
    }
  }

  public static String readStringNullable(DataInputStream in) throws IOException {
    if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    final int len = in.readInt();
    if (len == -1) {
      return null;
    }
    // Only -1 means null; any other negative length is corrupt data.
    if (len < 0) {
      throw new bm(
          "Communication failed.\n" +
              "The response contains incorrect data.",
          "Negative string length: " + len
      );
    }
    final byte[] bytes;
    // A corrupt length such as 2000000000 may fail to allocate, and the OutOfMemoryError is turned
    // into a bm reporting bad data.
    try {
      bytes = new byte[len];
    } catch (OutOfMemoryError e) {
      throw new bm(
          "Communication failed.\n" +
              "The response contains incorrect data.",
          "Cannot allocate " + len + " bytes"
      );
    }
    // readByte throws EOFException if the stream ends before len bytes arrive.
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = in.readByte();
    }
    return cg.a(bytes);
  }

  public static String readStringNotNull(DataInputStream in) throws IOException {
    if (in == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    final String result = readStringNullable(in);
    // Null is a protocol error wherever a string is required.
    if (result == null) {
      throw new bm(
          "Communication failed.\n" +
              "The response contains incorrect data.",
          "Unexpected null string"
      );
    }
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return result;
  }

  public static void flush(DataOutputStream out) throws IOException {
    if (out == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    out.flush();
  }
}
