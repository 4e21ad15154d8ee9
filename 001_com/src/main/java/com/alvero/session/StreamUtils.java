package com.alvero.session;

import com.alvero.agent.session.PacketIo;
import com.alvero.annotations.NotNull;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Strings over data streams, in the length-prefixed UTF-8 form of {@link PacketIo}, for the UI's
 * own control socket.
 */
public final class StreamUtils {
  private StreamUtils() {
  }

  /**
   * Strings go through PacketIo so that this socket uses the same framing as PacketIo.readString
   * expects.
   */
  public static void writeString(@NotNull DataOutputStream out, @NotNull String s) {
    PacketIo.writeString(out, s);
  }

  public static @NotNull String readString(@NotNull DataInputStream in) {
    return PacketIo.readString(in);
  }

  public static void flush(@NotNull DataOutputStream out) {
    PacketIo.flush(out);
  }
}
