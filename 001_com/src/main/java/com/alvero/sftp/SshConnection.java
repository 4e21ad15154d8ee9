/*
 * Holds one JSch SSH session to a host and runs connecting, command execution and port-forward
 * setup on a single daemon worker thread. Callers submit Callables through runSync or
 * runOnExecutor, which block for the result and pass SshConnectionException from the task through
 * unchanged. getSession lazily reopens a session that is null or disconnected by calling
 * openSession. Two parameter sets are kept: params supplies the address and credentials actually
 * dialed, while currentParams supplies the host key alias and the host named in messages. close
 * disconnects on the worker first and then shuts the executor down.
 */
package com.alvero.sftp;

import com.jcraft.jsch.AgentIdentityRepository;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.SSHAgentConnector;
import com.jcraft.jsch.Session;
import com.alvero.NamedThread;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Nullness;
import com.alvero.connection.AuthParams;
import com.alvero.connection.BaseSshException;
import com.alvero.connection.HostInfo;
import com.alvero.connection.PasswordAuth;
import com.alvero.util.ProbeContext;
import com.alvero.util.RateLimitedLog;
import com.alvero.util.StringUtil;
import com.alvero.util.SystemProps;
import com.alvero.ag.log.LogFormat;
import com.alvero.ag.log.Logger2;
import lombok.SneakyThrows;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SshConnection implements Closeable {
  /**
   * Timeout in milliseconds given to Session.setTimeout for each new session, read once at class
   * load, default 20000.
   */
  private static final int timeoutMs = SystemProps.getInt("yk.ssh.timeout", 20000);
  /**
   * System properties starting with this prefix become JSch session config entries with the prefix
   * stripped, e.g. yk.ssh.prop.kex sets kex.
   */
  private static final String propPrefix = "yk.ssh.prop.";
  private static final boolean debugEnabled = SystemProps.getBoolean("yk.ssh.debug", false);
  /**
   * Limit handed to the rate-limited log of connection failures: 20 by default, unbounded when
   * debug is on, and yk.ssh.exception.log.limit overrides both.
   */
  private static final RateLimitedLog exceptionLog =
      new RateLimitedLog(
          SystemProps.getInt(
              "yk.ssh.exception.log.limit", debugEnabled ? Integer.MAX_VALUE : 20));

  static {
    // Route JSch's own log output to our log when SSH debugging is on
    if (debugEnabled) {
      JSch.setLogger(
          new Logger() {
            @Override
            public boolean isEnabled(int level) {
              // Every level is reported as enabled, because the logger is installed only when
              // debugging is on.
              return true;
            }

            @Override
            public void log(int level, String message) {
              String levelStr;
              switch (level) {
                case DEBUG:
                  levelStr = "DEBUG";
                  break;
                case INFO:
                  levelStr = "INFO";
                  break;
                case WARN:
                  levelStr = "WARN";
                  break;
                case ERROR:
                  levelStr = "ERROR";
                  break;
                case FATAL:
                  levelStr = "FATAL";
                  break;
                default:
                  // Levels outside the five known ones are printed as their number.
                  levelStr = Integer.toString(level);
                  break;
              }

              Logger2.info("[jsch]: [" + levelStr + "] " + message);
            }
          });
    }
  }

  @NotNull private final ConnectionParams params;
  @NotNull private ConnectionParams currentParams;
  /**
   * Single worker thread, marked daemon so it does not keep the JVM alive; tasks queue and run one
   * at a time in submission order.
   */
  @NotNull final ExecutorService executor;
  /**
   * Null until the first connect; replaced by openSession whenever it is found null or
   * disconnected.
   */
  @Nullable2 private Session session;

  public SshConnection(@NotNull ConnectionParams params) {
    this.params = params;
    this.currentParams = params;
    this.executor =
        Executors.newSingleThreadExecutor(
            task -> {
              NamedThread thread =
                  new NamedThread("YJP-SshConnection") {
                    @Override
                    public void run() {
                      task.run();
                    }
                  };
              thread.setDaemon(true);
              return thread;
            });
  }

  public void connect() {
    // Always opens a new session, even if one is connected, and stores it.
    this.session = runSync(this::openSession);
  }

  public void ensureConnected() throws SshConnectionException {
    // Keeps the current session if it is still connected; otherwise getSession opens a new one on
    // the worker thread.
    runSync(this::getSession);
  }

  /** Reopens a dropped session; throws SshConnectionException when the host cannot be reached. */
  public void checkAlive() throws SshConnectionException { ensureConnected(); }

  @NotNull
  <T> T runSync(@NotNull Callable<T> task) {
    // Same blocking call as runOnExecutor, with the result typed as non-null for callers.
    return Nullness.assumeNotNull(runOnExecutor(task));
  }

  /** Runs the task on the connection thread; returns null if interrupted while waiting. */
  @Nullable2
  @SneakyThrows
  <T> T runOnExecutor(@NotNull Callable<T> task) {
    try {
      // The calling thread blocks here until the worker has finished the task.
      return executor.submit(task).get();
    } catch (InterruptedException ignored) {
      return null;
    } catch (ExecutionException e) {
      // With SneakyThrows, the connection error reaches the caller without a checked declaration;
      // any other failure is wrapped in a RuntimeException holding the ExecutionException.
      if (e.getCause() instanceof SshConnectionException) {
        throw (SshConnectionException) e.getCause();
      } else {
        throw new RuntimeException(e);
      }
    }
  }

  @NotNull
  Session getSession() {
    if (session == null || !session.isConnected()) {
      session = openSession();
    }
    return session;
  }

  @NotNull
  @SneakyThrows
  protected Session openSession() {
    // Address and credentials come from the original params, never from currentParams.
    HostInfo hostPort = params.getHostPort();
    AuthParams authParams = params.getAuthParams();

    byte[] credentials = null;
    try {
      JSch jsch = new JSch();
      // Server host keys are checked against the user's known hosts, the file ssh itself keeps
      jsch.setKnownHosts("~/.ssh/known_hosts");
      if (authParams instanceof KeyCredentials) {
        KeyCredentials keyAuth = (KeyCredentials) authParams;
        File key = new File(keyAuth.key);
        // Checking the file first gives a specific message for a missing or unreadable key instead
        // of a generic JSch error.
        if (!key.isFile()) {
          throw new SshConnectionException(
              currentParams, "Cannot find private key " + keyAuth.key, null);
        }
        if (!key.canRead()) {
          throw new SshConnectionException(
              currentParams, "Cannot read private key " + keyAuth.key, null);
        }

        // Passphrase bytes are kept in credentials so the finally block can zero them once
        // addIdentity has used them.
        credentials = keyAuth.getPassPhrase();
        jsch.addIdentity(keyAuth.key, credentials);
      } else if (authParams instanceof SocketCredentials) {
        SocketCredentials socketAuth = (SocketCredentials) authParams;
        String socketPath = socketAuth.socketPath;
        // An empty socket path selects the default agent connector; otherwise that socket file is
        // used.
        SSHAgentConnector connector =
            socketPath.isEmpty()
                ? new SSHAgentConnector()
                : new SSHAgentConnector(Path.of(socketPath));
        jsch.setIdentityRepository(new AgentIdentityRepository(connector));
      }
      Session session = jsch.getSession(authParams.getUser(), hostPort.host, hostPort.getPort());
      // A hop reached through a forwarded local port is known by its own host and port
      HostInfo known = currentParams.getHostPort();
      // Example: host db on port 22 gets alias db, on port 2222 it gets [db]:2222, the known_hosts
      // form for non-default ports.
      session.setHostKeyAlias(known.getPort() == 22 ? known.host : "[" + known.host + "]:" + known.getPort());
      // Keep-alive every 10000 ms, so a dead link is detected and getSession later sees the
      // session as disconnected.
      session.setServerAliveInterval(10000);

      Properties config = new Properties();
      config.put("StrictHostKeyChecking", "yes");
      // Password auth limits JSch to the password method, and the password also lands in
      // credentials for wiping; key and agent auth use publickey.
      if (authParams instanceof PasswordAuth) {
        credentials = ((PasswordAuth) authParams).getPassword();
        session.setPassword(credentials);
        config.put("PreferredAuthentications", "password");
      } else {
        config.put("PreferredAuthentications", "publickey");
      }

      // Also accept legacy ssh-rsa keys
      String serverHostKey = session.getConfig("server_host_key");
      // Appends only when JSch has a default list, e.g. ecdsa-sha2-nistp256,rsa-sha2-256 becomes
      // ecdsa-sha2-nistp256,rsa-sha2-256,ssh-rsa.
      if (!StringUtil.isEmpty(serverHostKey)) {
        config.put("server_host_key", serverHostKey + ",ssh-rsa");
      }
      String acceptedAlgorithms = session.getConfig("PubkeyAcceptedAlgorithms");
      if (!StringUtil.isEmpty(acceptedAlgorithms)) {
        config.put("PubkeyAcceptedAlgorithms", acceptedAlgorithms + ",ssh-rsa");
      }

      // Extra JSch settings given as system properties with the prefix
      for (String key : SystemProps.namesWithPrefix(propPrefix)) {
        // Put after the built-in entries, so such a property can replace StrictHostKeyChecking or
        // the algorithm lists.
        config.put(StringUtil.removePrefix(key, propPrefix), SystemProps.getString(key, ""));
      }
      session.setConfig(config);
      session.setDaemonThread(true);
      session.setTimeout(timeoutMs);

      session.connect();
      return session;
    } catch (BaseSshException e) {
      // Errors that already carry a user-facing message are rethrown without logging or rewording.
      throw e;
    } catch (Exception e) {
      exceptionLog.log(LogFormat.stackTraceOf(e));

      HostInfo h = currentParams.getHostPort();
      // The JSch message text picks the wording: e.g. Auth fail for user root on db:2222 becomes
      // Failed to authenticate to root@db:2222, while a socket timeout becomes Failed to connect
      // to db:2222.
      String msg = e.getMessage().toLowerCase();
      if (msg.contains("auth fail")
          || msg.contains("invalid privatekey")
          || msg.contains("key check failed")
          || (msg.contains("could not") && msg.contains("decrypt"))) {
        String user =
            currentParams.getAuthParams().getUser()
                + "@"
                + h.host
                + (h.getPort() == 22 ? "" : ":" + h.getPort());
        throw new SshConnectionException(
            currentParams, "Failed to authenticate to " + user, e);
      } else {
        throw new SshConnectionException(
            currentParams, "Failed to connect to " + h.host + ":" + h.getPort(), e);
      }
    } finally {
      // Wipe the secret from memory
      if (credentials != null) {
        Arrays.fill(credentials, (byte) 0);
      }
    }
  }

  @Override
  @SneakyThrows
  protected void finalize() {
    super.finalize();
    // Closes the connection if the object is garbage collected without close having been called.
    close();
  }

  @Override
  public final void close() {
    try {
      // Disconnect runs on the worker like other session work; any failure is swallowed so the
      // executor is still shut down.
      disconnectQuietly();
    } catch (Throwable ignored) {
    }
    try {
      executor.shutdown();
      // Waits up to 5 seconds for queued tasks; if they are still running or the wait was
      // interrupted, the finally block interrupts them with shutdownNow.
      executor.awaitTermination(5, TimeUnit.SECONDS);
    } catch (InterruptedException ignored) {

    } finally {
      if (!executor.isTerminated()) {
        executor.shutdownNow();
      }
    }
  }

  private void disconnectQuietly() {
    runOnExecutor(
        () -> {
          try {
            if (session != null) {
              session.disconnect();
            }
          } catch (Exception ignored) {
            Logger2.error("SSH: disconnect error: " + ignored.getMessage());
          }
          return null;
        });
  }

  public void removePortForwarding(int localPort) {
    try {
      runOnExecutor(
          () -> {
            if (session != null) {
              // Drops the local forward on the loopback host at localPort, as returned by
              // addPortForwarding; does nothing when no session exists.
              session.delPortForwardingL(ProbeContext.getLoopbackHost(), localPort);
            }
            return null;
          });
    } catch (Exception ignored) {
      Logger2.error("SSH: delPortForwarding error: " + ignored.getMessage());
    }
  }

  public int addPortForwarding(@NotNull String remoteHost, int remotePort) throws SshConnectionException {
    return runSync(
        () -> {
          try {
            // Local port 0 lets JSch pick a free port, and the port it chose is returned for later
            // use with removePortForwarding.
            return getSession()
                .setPortForwardingL(ProbeContext.getLoopbackHost(), 0, remoteHost, remotePort);
          } catch (JSchException ignored) {
            String err = remoteHost + ":" + remotePort;
            Logger2.info("SSH: setPortForwarding error (" + err + "): " + ignored.getMessage());
            throw new SshConnectionException(currentParams, "Port forwarding failed: " + err, ignored);
          }
        });
  }

  /** Opens and closes a forwarded stream to the remote host and port (checkPortForwarding). */
  public void connect(@NotNull String remoteHost, int remotePort) {
    checkPortForwarding(remoteHost, remotePort);
  }

  @SneakyThrows
  public void checkPortForwarding(@NotNull String remoteHost, int remotePort) {
    try {
      // Runs on the caller's thread, not the executor; opens a direct channel to
      // remoteHost:remotePort and closes it at once, giving up after 5000 ms.
      Channel channel = getSession().getStreamForwarder(remoteHost, remotePort);
      channel.connect(5000);
      channel.disconnect();
    } catch (JSchException e) {
      throw new BaseSshException(
          "SSH port forwarding has failed",
          "Remote SSH server must allow port forwarding.\n"
              + "Make sure that \"AllowTcpForwarding yes\" is set in the remote config, usually "
              + "located at /etc/ssh/sshd_config on Linux.",
          e);
    }
  }

  @NotNull
  @SneakyThrows
  protected Channel openChannel(@NotNull String type) {
    Channel channel;
    try {
      // The returned channel is already connected and belongs to the caller, who must disconnect
      // it.
      channel = getSession().openChannel(type);
      channel.connect();
    } catch (JSchException e) {
      throw new SshConnectionException(currentParams, "Failed to create channel: " + type, e);
    }
    return channel;
  }

  public int execCommand(@NotNull String command, @Nullable2 OutputHandler handler) {
    return runSync(
        () -> {
          try {
            ChannelExec channel = (ChannelExec) getSession().openChannel("exec");
            channel.setCommand(command);

            // Streams are obtained before connect so no output is lost; try-with-resources closes
            // them after the handler returns.
            try (var stdin = channel.getOutputStream();
                var stdout = channel.getInputStream();
                var stderr = channel.getErrStream()) {

              channel.connect();

              if (handler != null) {
                // Without a handler, the exit status is read right after connect, and JSch reports
                // -1 until the channel has closed.
                handler.accept(stdin, stdout, stderr);
              }

              return channel.getExitStatus();
            } finally {
              channel.disconnect();
            }
          } catch (JSchException e) {
            Logger2.logException("SSH: exec error for command \"" + command + "\"", e);

            throw new SshConnectionException(currentParams, "Failed to execute remote command", e);
          }
        });
  }

  @NotNull
  public String getHost() {
    // Reports the host from currentParams, not the originally dialed params.
    return currentParams.getHostPort().host;
  }

  @NotNull
  public final ConnectionParams getParams() {
    return params;
  }

  public void setCurrentParams(@NotNull ConnectionParams newParams) {
    // Affects later host key aliases and messages only; an already open session is not
    // reconnected.
    currentParams = newParams;
  }

  @NotNull
  public ConnectionParams getCurrentParams() {
    return currentParams;
  }

  @FunctionalInterface
  public interface OutputHandler {
    /**
     * Receives the command's stdin, stdout and stderr while the exec channel is open; it runs on
     * the worker thread, so blocking here delays all queued session work.
     */
    void accept(OutputStream stdin, InputStream stdout, InputStream stderr);
  }
}
