/*
 * Client side of the UI control protocol on a local port. Each command opens a new socket, writes
 * REQUEST_MAGIC and the command lines joined by newlines, and succeeds only when the server
 * replies with RESPONSE_MAGIC. Refused connections, timeouts and any other Throwable all yield
 * false instead of an exception.
 */
package com.alvero.uictrl;

import com.alvero.control.PacketIo;
import com.alvero.util2.NetworkAddressValidator;
import com.alvero.support.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UiCtrlClient {
  private final int port;

  public UiCtrlClient(int port) {
    this.port = port;
  }

  public int getPort() {
    return port;
  }

  public boolean activateWindow() {
    return send(UiCtrlServer.ACTIVATE_WINDOW_COMMAND);
  }

  public boolean connect(@NotNull String dir, @Nullable String file) {
    // A null file is sent as an empty third line, so the server still sees exactly the three lines
    // its connect handler requires.
    return send(UiCtrlServer.CONNECT_COMMAND, dir, StringUtils.nullToEmpty(file));
  }

  public boolean ping() {
    return send(UiCtrlServer.PING_COMMAND);
  }

  private boolean send(@NotNull String... lines) {
    try {
      try (Socket connection = new Socket(NetworkAddressValidator.getLocalAddress(), port);
          DataOutputStream os = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
          DataInputStream is = new DataInputStream(new BufferedInputStream(connection.getInputStream()))) {
        // With a 5 second read timeout, a server that never answers makes readLong throw, and send
        // returns false.
        connection.setSoTimeout(5000);
        os.writeLong(UiCtrlServer.REQUEST_MAGIC);
        PacketIo.writeString(os, StringUtils.join(lines, "\n", false));
        os.flush();

        // The server writes 0 for rejected requests, which fails this comparison.
        return is.readLong() == UiCtrlServer.RESPONSE_MAGIC;
      }
    } catch (Throwable e) {
      return false;
    }
  }
}
