/*
 * Lets other UI instances send commands to this one over a loopback socket. The constructor opens
 * a socket on a free port, creates a marker temp file whose name is MARKER_PREFIX followed by the
 * port, and starts a background loop that handles one request per connection. A recognized command
 * gets RESPONSE_MAGIC back and anything else gets NO_RESPONSE; window and session work is passed
 * to the Swing event thread. close, registered as a dispose listener, closes the socket and
 * deletes the marker.
 */
package com.alvero.uicontrol;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.agent.session.AgentSession;
import com.alvero.session.StreamUtils;
import com.alvero.support.FileUtils;
import com.alvero.support.SessionUtils;
import com.alvero.support.TempFiles;
import com.alvero.ag.concurrent.TaskExecutor;
import com.alvero.ag.log.Logger2;
import com.alvero.support.function.Task;

import lombok.SneakyThrows;

import java.awt.EventQueue;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class UiControlServer {
  /**
   * Both magic values must match UiControlClient, which writes the request value and expects the
   * response value.
   */
  public static final long REQUEST_MAGIC = 123456798L;
  // for response validation
  public static final long RESPONSE_MAGIC = 246913596L;

  /**
   * Sent for rejected requests; the client treats any value other than RESPONSE_MAGIC as failure.
   */
  private static final long NO_RESPONSE = 0L;

  /** Does nothing on the UI side, indicates that the UI is alive */
  @NotNull
  public static final String PING_COMMAND = "ui_ctrl_ping";
  /**
   * Brings the UI window to the front
   */
  @NotNull
  public static final String ACTIVATE_WINDOW_COMMAND = "ui_ctrl_activate_window";
  /**
   * Connects to the specified running session and opens the specified file
   */
  @NotNull
  public static final String CONNECT_COMMAND = "ui_ctrl_connect";

  /**
   * MarkerScanner reads the port from the marker file name after this prefix, so both sides must
   * use the same string.
   */
  @NotNull
  public static final String MARKER_PREFIX = ".yjp_ui_20161012_";

  /** Non-{@code null} if UI-control enabled */
  @Nullable
  private ServerSocket serverSocket;
  /** Non-{@code null} if UI-control enabled */
  @Nullable
  private File markerFile;
  @NotNull
  private final ServiceComponent host;

  
  /**
   * Listening starts inside the constructor, so the port and marker exist as soon as the object is
   * built.
   */
  public UiControlServer(@NotNull ServiceComponent host) {
    this.host = host;
    startListening();
    host.getAppComponent().getLifecycle().addDisposeListener(this::close);
  }

  /**
   * @return port number for UI control server socket connections, or -1 if UI control is unavailable
   */
  public int getPort() {
    // Returns -1 if the socket could not be opened or close has already run.
    return serverSocket != null ? serverSocket.getLocalPort() : -1;
  }

  /** Brings the UI window to the front */
  private void bringWindowToFront() {
    // The frame is a Swing component, so it is touched only on the event dispatch thread.
    EventQueue.invokeLater(() -> {
      var mainView = host.getDispatcher().getMainFrame();
      mainView.toFront();
    });
  }

  private void startListening() {
    InetAddress address = InetAddress.getLoopbackAddress();
    try {
      // Port 0 lets the system pick a free port, bound to loopback only. On failure the method
      // returns early, leaving no marker and getPort at -1.
      serverSocket = new ServerSocket(0, 50, address);
    } catch (IOException e) {
      Logger2.error("Cannot open socket", e);
      return;
    }
    int port = Preconditions2.requirePositive(serverSocket.getLocalPort());
    Logger2.info("Open socket; port=" + port + "; address=" + address);
    markerFile = TempFiles.create(MARKER_PREFIX, port);
    Logger2.info("Marker created " + markerFile);
    TaskExecutor.executeOnce((Task)() -> {
      Logger2.info("Listener thread started");
      while (true) {
        try (Socket socket = serverSocket.accept()) {
          // A 30-second read timeout stops one stalled client from blocking the single listener
          // loop.
          socket.setSoTimeout(30000);
          try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
              DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
            if (handleRequest(in)) {
              out.writeLong(RESPONSE_MAGIC);
            } else {
              out.writeLong(NO_RESPONSE);
            }
            StreamUtils.flush(out);
          }
        } catch (IOException ignored) {
          // proceed
        }
      }
    });
    // Scanning pings every marker and deletes those with an unparseable name or no reply; the
    // returned future is not awaited.
    new MarkerScanner(MARKER_PREFIX).findLiveClients();
  }

  /**
   * Fields are nulled after cleanup, so a second call does nothing.
   */
  public void close() {
    if (serverSocket != null) {
      try {
        serverSocket.close();
        Logger2.info("Socket closed");
      } catch (IOException e) {
        Logger2.error("Cannot close socket", e);
      }
      serverSocket = null;
    }
    if (markerFile != null) {
      FileUtils.delete(markerFile);
      Logger2.info("Marker deleted " + markerFile);
      markerFile = null;
    }
  }

  /**
   * @param in request stream
   * @return whether a valid command has been received. In this case a valid response will be sent
   */
  @SneakyThrows
  private boolean handleRequest(@NotNull DataInputStream in) {
    // IOExceptions from these reads propagate through SneakyThrows to the listener's catch, ending
    // that connection without a reply.
    if (in.readLong() != UiControlServer.REQUEST_MAGIC) {
      return false;
    }
    String commandLine = StreamUtils.readString(in);
    // Limit -1 keeps trailing empty fields, e.g. "ui_ctrl_connect\nabc\n" splits into three parts
    // with an empty file.
    String[] split = commandLine.split("\n", -1);
    if (split.length == 0) {
      return false;
    }
    String command = split[0];
    switch (command) {
      case PING_COMMAND:
        return true;
      case ACTIVATE_WINDOW_COMMAND:
        bringWindowToFront();
        return true;
      case CONNECT_COMMAND: {
        // Connect needs exactly three fields and a non-empty session name; the file field may be
        // empty.
        if (split.length != 3) {
          return false;
        }
        String sessionName = split[1];
        if (sessionName.isEmpty()) {
          return false;
        }
        String profilingFile = split[2];
        connectAndOpen(sessionName, profilingFile);
        return true;
      }
    }
    // An unknown command yields false, so the client gets NO_RESPONSE.
    return false;
  }

  /**
   * Connects to the specified running session and opens the specified file
   */
  private void connectAndOpen(@NotNull String sessionName, @NotNull String profilingFile) {
    // Runs on the event thread: a non-empty file is opened first, then a listed session with that
    // name is attached, or a connection by name is attempted if none is found.
    EventQueue.invokeLater(() -> {
      if (!profilingFile.isEmpty()) {
        host.getNavigator().openFile(new File(profilingFile));
      }
      AgentSession session = SessionUtils.findSession(null, host.getSessionList(), sessionName);
      if (session != null) {
        SessionUtils.attachSession(host, session);
      } else {
        host.getNavigator().connectByName(sessionName);
      }
    });
  }
}
