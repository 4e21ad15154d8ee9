/*
 * Client side of the loopback UI control protocol. Each call opens a new connection to the given
 * port, writes REQUEST_MAGIC and the newline-joined command, and reads one long reply. Only a
 * reply equal to RESPONSE_MAGIC counts as success; anything else, including any exception, yields
 * false.
 */
package com.alvero.uicontrol;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.session.StreamUtils;
import com.alvero.support.AddressUtils;
import com.alvero.support.Strings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public final class UiControlClient {
  private final int port;

  public UiControlClient(int port) {
    this.port = port;
  }

  public int getPort() {
    return port;
  }

  public boolean activateWindow() {
    return send(UiControlServer.ACTIVATE_WINDOW_COMMAND);
  }

  public boolean connect(@NotNull String sessionId, @Nullable String file) {
    // A null file is sent as an empty field, so the server always gets exactly three lines for
    // this command.
    return send(UiControlServer.CONNECT_COMMAND, sessionId, Strings.nullToEmpty(file));
  }

  public boolean ping() {
    return send(UiControlServer.PING_COMMAND);
  }

  /**
   * Fields are joined with "\n", which is the separator the server splits on.
   */
  private boolean send(@NotNull String... command) {
    try {
      try (Socket socket = new Socket(AddressUtils.getLoopbackAddress(), port);
          DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
          DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
        // DataInputStream.readLong will throw SocketTimeoutException on timeout
        socket.setSoTimeout(5000);
        out.writeLong(UiControlServer.REQUEST_MAGIC);
        StreamUtils.writeString(out, Strings.join(command, "\n", false));
        out.flush();
        long response = in.readLong();
        if (response == UiControlServer.RESPONSE_MAGIC) {
          return true;
        }
      }
      return false;
    } catch (Throwable ignored) {
      return false;
    }
  }
}
