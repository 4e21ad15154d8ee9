/*
 * Wraps one JSch SSH session for connecting, port forwarding and running remote commands. connect,
 * ensureSession, setPortForwarding, execCommand, delPortForwarding and the disconnect in close
 * hand their work to one daemon thread and block until it finishes. The session is opened eagerly
 * by connect or lazily by getSession, which reopens it once it is gone or dropped. Each connection
 * takes its endpoint and credentials from the original spec, while the host key alias, the
 * reported host and error messages come from the current spec, which setCurrentSpec can replace.
 * close disconnects on that thread and then stops it.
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
import com.alvero.remote2.Credentials;
import com.alvero.remote2.Endpoint;
import com.alvero.remote2.PasswordAuthParams;
import com.alvero.util2.Checks;
import com.alvero.util2.NetworkAddressValidator;
import com.alvero.util2.RateLimitedLogger;
import com.alvero.support.StringUtils;
import com.alvero.support.SystemProperties;
import com.alvero.util2.log.Log;
import com.alvero.util2.logging.StackTraces;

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

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SftpSession implements Closeable {
    /**
     * Read once at class load and passed to session.setTimeout in milliseconds, 20000 by default.
     */
    private static final int timeout = SystemProperties.getInt("yk.ssh.timeout", 20000);
    /**
     * Each system property with this prefix becomes a JSch config key minus the prefix, e.g.
     * yk.ssh.prop.PreferredAuthentications sets PreferredAuthentications.
     */
    private static final String propPrefix = "yk.ssh.prop.";

    private static final boolean debug = SystemProperties.getBoolean("yk.ssh.debug", false);

    /**
     * Caps how many connection failure stack traces are logged: 20 by default, unlimited when
     * debug is on, unless yk.ssh.exception.log.limit is set.
     */
    private static final RateLimitedLogger exceptionLogger = new RateLimitedLogger(
            SystemProperties.getInt("yk.ssh.exception.log.limit", debug ? Integer.MAX_VALUE : 20));

    static {
        // JSch.setLogger is static, so in debug mode this one logger receives JSch output from
        // every session in the process.
        if (debug) {
            JSch.setLogger(new Logger() {
                @Override
                public boolean isEnabled(int level) {
                    return true; // always forward all
                }

                @Override
                public void log(int level, String message) {
                    final String levelStr;
                    // Known JSch levels get names, and any other level is printed as its number.
                    switch (level) {
                        case Logger.DEBUG:
                            levelStr = "DEBUG";
                            break;
                        case Logger.INFO:
                            levelStr = "INFO";
                            break;
                        case Logger.WARN:
                            levelStr = "WARN";
                            break;
                        case Logger.ERROR:
                            levelStr = "ERROR";
                            break;
                        case Logger.FATAL:
                            levelStr = "FATAL";
                            break;
                        default:
                            levelStr = Integer.toString(level);
                            break;
                    }
                    // Every JSch message goes to trace whatever its level, since isEnabled accepts
                    // all levels.
                    Log.trace("[jsch]: [" + levelStr + "] " + message);
                }
            });
        }
    }

    @NotNull
    private final ConnectionSpec originalSpec;

    @NotNull
    private ConnectionSpec currentSpec;

    @NotNull
    final ExecutorService executor;

    @Nullable
    private Session session;

    public SftpSession(@NotNull ConnectionSpec spec) {
        this.originalSpec = spec;
        this.currentSpec = spec;
        // Daemon threads keep an unclosed session from holding the JVM open.
        this.executor = Executors.newSingleThreadExecutor(task -> {
            Thread tt = new NamedThread("YJP-SshConnection") {
                @Override
                public void run() {
                    task.run();
                }
            };
            tt.setDaemon(true);
            return tt;
        });
    }

    public void connect() {
        // Always opens a new session, even if one is connected, unlike ensureSession.
        session = callOnExecutor(this::openSession);
    }

    public void ensureSession() {
        // Reuses a connected session and opens one only when none exists or the old one dropped.
        callOnExecutor(this::getSession);
    }

    /**
     * Only for tasks that return a non-null value, since null is treated as failure; tasks
     * returning null (disconnect, delPortForwarding) use submitAndWait instead.
     */
    @SuppressWarnings("unchecked")
    @NotNull
    <T> T callOnExecutor(@NotNull Callable<T> cmd) {
        T result = (T) submitAndWait(cmd);
        // null means the call was interrupted or produced no value
        if (result == null) {
            Checks.fail();
        }
        return result;
    }

    @SneakyThrows
    @Nullable
    <T> T submitAndWait(@NotNull Callable<T> cmd) {
        // Blocks the caller until the task has run on the executor thread; an interrupt while
        // waiting yields null.
        try {
            return executor.submit(cmd).get();
        } catch (InterruptedException e) {
            return null;
        } catch (ExecutionException e) {
            // SftpIOException reaches the caller unwrapped (SneakyThrows allows it), and any other
            // task failure is wrapped in RuntimeException.
            if (e.getCause() instanceof SftpIOException) {
                throw (SftpIOException) e.getCause();
            } else {
                throw new RuntimeException(e);
            }
        }
    }

    @NotNull
    Session getSession() {
        // Callable both from executor tasks and directly from openChannel.
        if (session == null || !session.isConnected()) {
            session = openSession();
        }
        Session result = session;
        return result;
    }

    @SneakyThrows
    @NotNull
    protected Session openSession() {
        Endpoint endpoint = originalSpec.getHostPort();
        final Credentials authParams = originalSpec.getAuthParams();
        // Holds the key passphrase or the password bytes so the finally block can zero them.
        byte[] passphrase = null;
        try {
            JSch jsch = new JSch();
            // server host keys are checked against the user's known hosts, the file ssh itself keeps
            jsch.setKnownHosts("~/.ssh/known_hosts");
            if (authParams instanceof SftpCredentials) {
                SftpCredentials keys = (SftpCredentials) authParams;
                File identityFile = new File(keys.key); // absolute or based on current working directory
                // Checked before JSch sees the file so the message names the exact problem.
                if (!identityFile.isFile()) {
                    throw new SftpIOException(currentSpec, "Cannot find private key " + keys.key, null);
                }
                if (!identityFile.canRead()) {
                    throw new SftpIOException(currentSpec, "Cannot read private key " + keys.key, null);
                }

                passphrase = keys.getPassPhraseBytes();
                jsch.addIdentity(
                        keys.key,    // private key path
                        passphrase); // passphrase as bytes for the key
            } else if (authParams instanceof AgentAuthParams) {
                AgentAuthParams aps = (AgentAuthParams) authParams;
                String socketFilePath = aps.socketPath;
                SSHAgentConnector connector;
                // An empty socket path leaves the agent location to SSHAgentConnector's default.
                if (socketFilePath.isEmpty()) {
                    connector = new SSHAgentConnector();
                } else {
                    final Path socketPath = Path.of(socketFilePath);
                    connector = new SSHAgentConnector(socketPath);
                }
                jsch.setIdentityRepository(new AgentIdentityRepository(connector));
            }

            Session session = jsch.getSession(
                    authParams.getUser(),  // Username
                    endpoint.host,  // Hostname
                    endpoint.getPort()         // port
            );
            // a hop reached through a forwarded local port is known by its own host and port
            final Endpoint known = currentSpec.getHostPort();
            // Matches the known_hosts naming: host h on port 22 is looked up as "h", on port 2222
            // as "[h]:2222".
            session.setHostKeyAlias(known.getPort() == 22 ? known.host : "[" + known.host + "]:" + known.getPort());
            session.setServerAliveInterval(10_000); // mills

            final Properties config = new Properties();
            // Host keys not found in known_hosts under the alias above make connect fail.
            config.put("StrictHostKeyChecking", "yes");
            if (authParams instanceof PasswordAuthParams) {
                // Takes the password so the finally block zeroes it.
                passphrase = ((PasswordAuthParams) authParams).getPassword();
                session.setPassword(passphrase);
                config.put("PreferredAuthentications", "password");
            } else {
                config.put("PreferredAuthentications", "publickey");
            }

            // Appended only when JSch has a default list, so the result keeps that list and adds
            // ssh-rsa at its end.
            String serverHostKey = session.getConfig("server_host_key");
            if (!StringUtils.isEmpty(serverHostKey)) {
                // additionally accept ssh-rsa
                config.put("server_host_key", serverHostKey + ",ssh-rsa");
            }

            String pubKeysAcceptedAlgorithms = session.getConfig("PubkeyAcceptedAlgorithms");
            if (!StringUtils.isEmpty(pubKeysAcceptedAlgorithms)) {
                // additionally accept ssh-rsa
                config.put("PubkeyAcceptedAlgorithms", pubKeysAcceptedAlgorithms + ",ssh-rsa");
            }

            // Applied after the settings above, so a matching property overrides any of them.
            for (String propName : SystemProperties.getNamesWithPrefix(propPrefix)) {
                config.put(StringUtils.removePrefix(propName, propPrefix), SystemProperties.getString(propName, ""));
            }
            session.setConfig(config);

            session.setDaemonThread(true);
            session.setTimeout(timeout);

            session.connect();
            return session;
        } catch (Exception e) {
            // Logged before the error is classified, so both failure kinds appear in the log up to
            // the limit.
            exceptionLogger.log(StackTraces.getStackTrace(e));
            Endpoint hp = currentSpec.getHostPort();
            // The failure kind is guessed from the lowercased JSch message: "Auth fail" or a key
            // decrypt problem gives an authentication error such as "Failed to authenticate to
            // bob@h:2200" (no port suffix on 22), anything else gives "Failed to connect to
            // h:2200".
            String msg = e.getMessage().toLowerCase();
            if (msg.contains("auth fail") || msg.contains("invalid privatekey")
                    || msg.contains("key check failed")
                    || msg.contains("could not") && msg.contains("decrypt")) {
                String suffix = hp.getPort() == 22 ? "" : ":" + hp.getPort();
                String endpoint1 = currentSpec.getAuthParams().getUser() + "@" + hp.host + suffix;
                String message = "Failed to authenticate to " + endpoint1;
                throw new SftpIOException(currentSpec, message, e);
            } else {
                String message = "Failed to connect to " + hp.host + ":" + hp.getPort();
                throw new SftpIOException(currentSpec, message, e);
            }
        } finally {
            // Runs on success and failure alike, once JSch has used the bytes.
            if (passphrase != null) {
                Arrays.fill(passphrase, (byte) 0); // crude attempt to clean in-memory password
            }
        }
    }

    @SneakyThrows
    @Override
    protected void finalize() {
        // Lets an instance that was never closed still release its session and thread when
        // collected.
        super.finalize();
        close();
    }

    @Override
    public final void close() {
        // Disconnect failures are swallowed so the executor is still shut down.
        try {
            disconnectSession();
        } catch (Throwable ignored) {
        }
        try {
            executor.shutdown();
            // Waits up to 5 seconds for queued tasks, then shutdownNow interrupts whatever is
            // left.
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        } finally {
            if (!executor.isTerminated()) {
                executor.shutdownNow();
            }
        }
    }

    private void disconnectSession() {
        // Queued on the executor so it runs after any session work already submitted; returns
        // null, hence submitAndWait.
        submitAndWait(() -> {
            try {
                if (session != null) {
                    session.disconnect();
                }
            } catch (Exception e) {
                Log.error("SSH: disconnect error: " + e.getMessage());
            }
            return null;
        });
    }

    /**
     * Does nothing without a session, and failures are only logged.
     */
    public void delPortForwarding(int localPort) {
        try {
            submitAndWait(() -> {
                if (session != null) {
                    session.delPortForwardingL(NetworkAddressValidator.getLoopbackHost(), localPort);
                }
                return null;
            });
        } catch (Exception e) {
            Log.error("SSH: delPortForwarding error: " + e.getMessage());
        }
    }

    public int setPortForwarding(@NotNull String remoteHost, int remotePort) {
        return callOnExecutor(() -> {
            try {
                // Port 0 lets the system pick a free local port on the loopback address, and that
                // port is returned, e.g. 53124 for remoteHost:5432.
                return getSession().setPortForwardingL(
                        NetworkAddressValidator.getLoopbackHost(),
                        0, // any local port
                        remoteHost,
                        remotePort);
            } catch (JSchException e) {
                String msg = "SSH: setPortForwarding error (" + remoteHost + ":" + remotePort + "): " + e.getMessage();
                Log.trace(msg);
                throw new SftpIOException(currentSpec, "Port forwarding failed: " + remoteHost + ":" + remotePort, e);
            }
        });
    }

    @SneakyThrows
    @NotNull
    protected Channel openChannel(@NotNull String channelType) {
        final Channel channel;
        try {
            channel = getSession().openChannel(channelType);
            channel.connect();
        } catch (JSchException e) {
            throw new SftpIOException(currentSpec, "Failed to create channel: " + channelType, e);
        }
        return channel;
    }

    @FunctionalInterface
    public interface ExecStreamHandler {
        /**
         * Receives the command's stdin, stdout and stderr in that order.
         */
        void accept(OutputStream out, InputStream normalPart, InputStream errorPart);
    }

    public int execCommand(@NotNull String cmd, @Nullable SftpSession.ExecStreamHandler handler) {
        return callOnExecutor(() -> {
            final ChannelExec channel;
            try {
                channel = (ChannelExec) getSession().openChannel("exec");
                channel.setCommand(cmd);
                // Streams are taken before connect so output produced right away is not lost, and
                // all three are closed when the block ends.
                try (OutputStream in = channel.getOutputStream();
                     InputStream normalPart = channel.getInputStream();
                     InputStream errorPart = channel.getErrStream()) {
                    channel.connect();
                    if (handler != null) {
                        handler.accept(in, normalPart, errorPart);
                    }
                    // JSch reports -1 while the channel is still open, so a real exit status needs
                    // the handler to read the output to its end.
                    return channel.getExitStatus();
                } finally {
                    // Disconnects the channel even when the handler throws.
                    channel.disconnect();
                }
            } catch (JSchException e) {
                Log.exception("SSH: exec error for command \"" + cmd + "\"", e);
                throw new SftpIOException(currentSpec, "Failed to execute remote command", e);
            }
        });
    }

    @NotNull
    public String getHost() {
        // Taken from the current spec, so after setCurrentSpec it names the new host, not the one
        // actually dialed.
        String result = currentSpec.getHostPort().host;
        return result;
    }

    @NotNull
    public final ConnectionSpec getOriginalSpec() {
        ConnectionSpec result = originalSpec;
        return result;
    }

    public void setCurrentSpec(@NotNull ConnectionSpec currentSpec) {
        // Affects only later alias lookups and messages; endpoint and credentials still come from
        // originalSpec.
        this.currentSpec = currentSpec;
    }

    @NotNull
    public ConnectionSpec getCurrentSpec() {
        ConnectionSpec result = currentSpec;
        return result;
    }
}
