/*
 * Owns one SSH connection to a remote host and runs commands on it for subclasses. The constructor
 * prepares the configured endpoint, opens its optional transport, and builds the connection
 * parameters and the SshConnection that every exec call goes through; close releases them in the
 * reverse order. exec writes text to a command's stdin and gathers its exit code, stdout and
 * stderr into an ExecResult, which Invocation pairs with the command and request for logging. In
 * the shown implementation, detectOs must fill os before the other abstract operations can run;
 * create always returns that implementation.
 */
package com.alvero.v.ssh;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.attach.VmInfoList;
import com.alvero.support.FileUtils;
import com.alvero.support.Strings;
import com.alvero.sftp.ConnectionParams;
import com.alvero.sftp.SshConnection;
import com.alvero.connection.AuthParams;
import com.alvero.connection.BaseSshException;
import com.alvero.sftp.SshConnectionException;
import com.alvero.connection.BrokerAddress;
import com.alvero.connection.HostInfo;
import com.alvero.connection.AttachResult;
import com.alvero.connection.Transport;
import lombok.Lombok;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;

import static com.alvero.annotations.Preconditions2.requireNonNull;

public abstract class SshController implements Closeable {
    @NotNull
    final SshConfig config;

    @NotNull
    final SshConnection channels;

    @NotNull
    final ConnectionParams session;

    /**
     * Null when the endpoint opens no transport, which close checks for.
     */
    private final @Nullable Transport transport;

    /**
     * Stays null until a subclass's detectOs succeeds.
     */
    @Nullable HostOs os;

    protected SshController(@NotNull SshConfig config) {
        this.config = config;

        BrokerAddress endPoint = this.config.getEndPoint();
        // prepare runs before openTransport and getHostInfo, so both see the prepared endpoint.
        // The session uses that host info, while the connection's current params below use the
        // endpoint's plain host and port.
        endPoint.prepare();
        this.transport = endPoint.openTransport();
        HostInfo sshInfo = endPoint.getHostInfo();
        AuthParams authParams = this.config.getAuthParams();
        session = new ConnectionParams(sshInfo, authParams);

        channels = new SshConnection(session);
        channels.setCurrentParams(
            new ConnectionParams(
                new HostInfo(endPoint.getHost(), endPoint.getPort()),
                authParams
            )
        );
    }

    @NotNull
    public static SshController create(@NotNull SshConfig config) {
        return new SshControllerImpl(config);
    }

    @Override
    public final void close() {
        // Closes the connection first, then the transport and endpoint it may run over, the
        // reverse of the constructor's order.
        channels.close();
        if (transport != null) {
            transport.close();
        }
        config.getEndPoint().close();
    }

    @NotNull
    public final SshConnection getChannels() {
        return channels;
    }

    @NotNull
    public final ConnectionParams getSession() {
        return session;
    }

    @Nullable
    public final HostOs getOs() {
        return os;
    }

    // ******************** Low-level protocol ********************

    static class Invocation<T> {
        @NotNull private final String cmd;
        @NotNull private final String request;
        @NotNull final ExecResult exec;
        /**
         * Set only after a reply parses; getResult fails through requireNonNull if it is read
         * before setResult.
         */
        @Nullable T result;

        public Invocation(@NotNull String cmd, @NotNull String request, @NotNull ExecResult exec) {
            this.cmd = cmd;
            this.request = request;
            this.exec = exec;
        }

        public void setResult(@NotNull T result) {
            this.result = result;
        }

        @Override
        public @NotNull String toString() {
            // Used in log messages, so a failed call shows the full command line, the request name
            // and both output streams.
            return "\n  cmd: " + cmd + "\n  request: " + request + "\n" + exec.describe();
        }

        @NotNull
        public T getResult() {
            return requireNonNull(result);
        }
    }

    static class ExecResult {
        final int exitCode;
        @NotNull final String stdout;
        @NotNull final String stderr;

        public ExecResult(int exitCode, @NotNull String stdout, @NotNull String stderr) {
            this.exitCode = exitCode;
            this.stdout = stdout;
            this.stderr = stderr;
        }

        public @NotNull String describe() {
            StringBuilder builder = new StringBuilder();
            builder.append("  exit code: ").append(exitCode).append('\n');

            if (!stdout.isEmpty()) {
                builder.append("  stdout:\n");
                builder.append(Strings.prefixLines("   |", stdout));
            }

            if (!stderr.isEmpty()) {
                builder.append("  stderr:\n");
                builder.append(Strings.prefixLines("   |", stderr));
            }

            return builder.toString();
        }

        public @NotNull String output() {
            // Joins both streams with a newline, so callers that search for text or read java
            // -version output also see stderr.
            return stdout + "\n" + stderr;
        }
    }

    @NotNull
    final ExecResult exec(@NotNull String command, String... cmdContent) {
        ByteArrayOutputStream stdoutBuffer = new ByteArrayOutputStream();
        ByteArrayOutputStream stderrBuffer = new ByteArrayOutputStream();
        // The callback receives the remote process's streams. Stdin is written and closed before
        // any output is read, so a command that waits for end of input can finish.
        int exitCode = getChannels().execCommand(command, (sessionStdin, stdoutStream, stderrStream) -> {
            try {
                // Send command content
                for (String contentItem : cmdContent) {
                    sessionStdin.write(Strings.toBytes(contentItem));
                    sessionStdin.flush();
                }
                sessionStdin.close();
                // stdout is drained to its end before stderr is read, and both buffers are full
                // before the exit code is used below.
                FileUtils.copy(stdoutStream, stdoutBuffer);
                FileUtils.copy(stderrStream, stderrBuffer);
            } catch (Throwable e) {
                // Lets checked I/O errors escape the lambda, which cannot declare them.
                throw Lombok.sneakyThrow(e);
            }
        });

        // Read result
        String stdout = Strings.fromBytes(stdoutBuffer.toByteArray());
        String stderr = Strings.fromBytes(stderrBuffer.toByteArray());
        return new ExecResult(exitCode, stdout, stderr);
    }

    public abstract void detectOs() throws SshException;

    @NotNull
    public abstract VmInfoList listVms() throws SshException, BaseSshException;

    @NotNull
    public abstract AttachResult attach(int pid, @Nullable String vmFingerprint) throws SshConnectionException, SshException;

    public abstract void deploy() throws BaseSshException;

    @NotNull
    final String getVersion() {
        // Names the versioned directory under .yjp that deploy uploads and invoke puts on the
        // classpath, so both paths always agree.
        return "2026.3.171";
    }
}
