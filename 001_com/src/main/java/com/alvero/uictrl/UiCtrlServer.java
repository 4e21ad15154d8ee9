/*
 * Runs a loopback-only server socket on a free port so another local process can ping this
 * application, bring its main window to the front, or have it open a file and connect to a
 * directory. The constructor opens the socket and publishes the port in a marker file for
 * MarkerScanner. It then starts a listener thread that handles one connection at a time, and
 * registers close as a shutdown hook that closes the socket and deletes the marker. Window and
 * connection work is handed to the AWT event thread.
 */
package com.alvero.uictrl;

import com.alvero.control.AgentClient;
import com.alvero.control.PacketIo;
import com.alvero.di.AppComponent2;
import com.alvero.ui.toolbar.SessionActions;
import com.alvero.util2.Checks;
import com.alvero.support.FileUtils;
import com.alvero.util2.MarkerFiles;
import com.alvero.util2.SessionUtils;
import com.alvero.executor.Action2;
import com.alvero.executor.ConditionWaiter;
import com.alvero.util2.log.Log;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UiCtrlServer {
  @NotNull
  public static final String MARKER_PREFIX = ".yjp_ui_20161012_";

  /**
   * UiCtrlClient writes this value and expects RESPONSE_MAGIC back; a request starting with
   * anything else is rejected.
   */
  public static final long REQUEST_MAGIC = 123456798L;
  public static final long RESPONSE_MAGIC = 246913596L;
  /**
   * Any reply other than RESPONSE_MAGIC counts as failure on the client side.
   */
  private static final long FAILURE_RESPONSE = 0L;

  @NotNull
  public static final String PING_COMMAND = "ui_ctrl_ping";
  @NotNull
  public static final String ACTIVATE_WINDOW_COMMAND = "ui_ctrl_activate_window";
  @NotNull
  public static final String CONNECT_COMMAND = "ui_ctrl_connect";

  @NotNull
  private final AppComponent2 context;

  /**
   * Stays null if opening the socket failed, and is reset to null by close.
   */
  @Nullable
  private ServerSocket serverSocket;

  @Nullable
  private File markerFile;

  public UiCtrlServer(@NotNull AppComponent2 context) {
    this.context = context;
    startListening();
    context.getCoreComponent().getShutdownHooks().add(this::close);
  }

  public int getPort() {
    // -1 signals that no socket is open.
    return serverSocket != null ? serverSocket.getLocalPort() : -1;
  }

  private void bringWindowToFront() {
    EventQueue.invokeLater(() -> {
      Window mainWindow = context.getEventManager().getMainFrame();
      mainWindow.toFront();
    });
  }

  private void startListening() {
    InetAddress address = InetAddress.getLoopbackAddress();
    try {
      // Port 0 lets the system pick a free port, 50 is the backlog, and binding to loopback means
      // only local processes can connect.
      serverSocket = new ServerSocket(0, 50, address);
    } catch (IOException e) {
      Log.error("Cannot open socket", e);
      return;
    }

    int port = serverSocket.getLocalPort();

    if (port <= 0) {
      // A bound socket reports a positive port, so anything else is treated as a broken state.
      Checks.fail();
    }

    Log.trace("Open socket; port=" + port + "; address=" + address);
    // The port is carried in the marker's name, which MarkerScanner parses back after the prefix.
    markerFile = MarkerFiles.create(MARKER_PREFIX, port);
    Log.trace("Marker created " + markerFile);

    ConditionWaiter.startThread((Action2) () -> {
      Log.trace("Listener thread started");
      while (true) {
        try {
          // Connections are handled one after another on this thread, so a client that stops
          // sending delays the next one until the read timeout.
          try (Socket connection = serverSocket.accept()) {

            // A 30 second read timeout keeps a silent client from blocking the listener forever.
            connection.setSoTimeout(30000);

            try (DataOutputStream os = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
                DataInputStream is = new DataInputStream(new BufferedInputStream(connection.getInputStream()))) {
              boolean accepted = handleRequest(is);
              if (accepted) {
                os.writeLong(RESPONSE_MAGIC);
              } else {
                os.writeLong(FAILURE_RESPONSE);
              }
              PacketIo.flush(os);
            }
          }
        } catch (IOException e) {
          // A failed connection does not stop the listener
        }
      }
    });

    // The scan deletes markers left by processes that no longer answer; its own marker passes
    // because the listener is already running. The returned future is not used.
    MarkerScanner scanner = new MarkerScanner(MARKER_PREFIX);
    scanner.findLiveClients();
  }

  public void close() {
    if (serverSocket != null) {
      try {
        serverSocket.close();
        Log.trace("Socket closed");
      } catch (IOException e) {
        Log.error("Cannot close socket", e);
      }
      // Clearing the fields makes a second call to close do nothing.
      serverSocket = null;
    }
    if (markerFile != null) {
      FileUtils.delete(markerFile);
      Log.trace("Marker deleted " + markerFile);
      markerFile = null;
    }
  }

  /**
   * SneakyThrows lets read failures escape as IOException without a declaration; the listener loop
   * catches them and moves to the next connection.
   */
  @SneakyThrows
  private boolean handleRequest(@NotNull DataInputStream is) {
    long requestMagic = is.readLong();

    if (requestMagic != REQUEST_MAGIC) {
      return false;
    }

    String request = PacketIo.readString(is);
    // Keep trailing empty lines so that an empty file name still counts as a line
    String[] lines = request.split("\n", -1);

    if (lines.length == 0) {
      return false;
    }

    switch (lines[0]) {
      case PING_COMMAND:
        return true;
      case ACTIVATE_WINDOW_COMMAND:
        // Returns true immediately, while the window is raised later on the event thread.
        bringWindowToFront();

        return true;
      case CONNECT_COMMAND:
        // A connect with directory D and no file arrives as "ui_ctrl_connect\nD\n", which splits
        // into exactly three elements.
        if (lines.length != 3) {
          return false;
        }

        String dir = lines[1];
        if (dir.isEmpty()) {
          return false;
        }

        String file = lines[2];
        // The reply is sent before the file is opened or the connection is made, so success only
        // means the request was accepted.
        openAndConnect(dir, file);

        return true;
      default:
        return false;
    }
  }

  private void openAndConnect(@NotNull String dir, @NotNull String file) {
    EventQueue.invokeLater(() -> {
      // An empty file name means only the connect step runs.
      if (!file.isEmpty()) {
        context.getProfilingConfig().openFile(new File(file));
      }

      // Reuses a session that is already profiling dir if one exists; otherwise a new connection
      // to dir is started.
      AgentClient session = SessionUtils.findProfiledSession(null, context.getSnapshotStore(), dir);
      if (session != null) {
        SessionActions.openSession(context, session);
      } else {
        context.getProfilingConfig().connectTo(dir);
      }
    });
  }
}
